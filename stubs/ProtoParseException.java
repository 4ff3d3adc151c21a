// Stand-in for the renamed protobuf runtime: a failure while reading wire-format input, wrapping
// protobuf-java's InvalidProtocolBufferException or the stream's IOException.
package unnamed;

import java.io.IOException;

public final class ProtoParseException extends IOException {
    public ProtoParseException(IOException cause) {
        super(cause.getMessage(), cause);
    }

    /** The wrapped failure, as protobuf-java or the stream raised it. */
    public IOException unwrap() {
        return (IOException) getCause();
    }
}
