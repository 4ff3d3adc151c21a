// Stand-in for the renamed protobuf runtime: reads the protobuf wire format through protobuf-java's
// CodedInputStream; its I/O and format errors come out wrapped in ProtoParseException.
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.UnknownFieldSet;
import java.io.IOException;

public final class InputReader implements InputSource {
    private final CodedInputStream stream;

    public InputReader(CodedInputStream stream) {
        this.stream = stream;
    }

    private interface Read<T> {
        T run() throws IOException;
    }

    private static <T> T read(Read<T> read) throws ProtoParseException {
        try {
            return read.run();
        } catch (ProtoParseException e) {
            throw e;
        } catch (IOException e) {
            throw new ProtoParseException(e);
        }
    }

    /** The next field's tag, or 0 at the end of input (or of the current nested message). */
    public int readTag() throws ProtoParseException {
        return read(stream::readTag);
    }

    public int readInt32() throws ProtoParseException {
        return read(stream::readInt32);
    }

    public long readInt64() throws ProtoParseException {
        return read(stream::readInt64);
    }

    /** Reads a length-delimited nested message into the builder. */
    public void readMessage(BuilderBase builder, ExtensionTable registry) throws ProtoParseException {
        read(() -> {
            // No nesting depth limit here, unlike protobuf, which rejects more than 100 levels.
            int oldLimit = stream.pushLimit(stream.readRawVarint32());
            builder.mergeFrom(this, registry);
            stream.checkLastTagWas(0);
            stream.popLimit(oldLimit);
            return null;
        });
    }

    boolean mergeUnknownField(int tag, UnknownFieldSet.Builder fields) throws ProtoParseException {
        return read(() -> fields.mergeFieldFrom(tag, stream));
    }
}
