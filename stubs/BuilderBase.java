// Stand-in for the renamed protobuf runtime: the abstract message builder (protobuf's
// AbstractMessage.Builder).
package unnamed;

import com.google.protobuf.UninitializedMessageException;
import java.util.Collections;

public abstract class BuilderBase {
    /** The error of build() on a message missing required fields (none are declared here). */
    public static UninitializedMessageException newMissingFieldsException(ProtoMessage message) {
        // The message is ignored; protobuf lists the missing field names here.
        return new UninitializedMessageException(Collections.emptyList());
    }

    public abstract ProtoMessage buildPartial();

    public abstract boolean isInitialized();

    public abstract ProtoMessage getDefaultInstanceForType();

    /** Reads fields from the input until its end (tag 0) and merges them into this builder. */
    public abstract BuilderBase mergeFrom(InputReader input, ExtensionTable registry);

    /** Merges a message of this builder's type. */
    public abstract BuilderBase mergeFrom(ProtoMessage other);

    public BuilderBase mergeFromInternal(ProtoMessage other) {
        return mergeFrom(other);
    }

    public void mergeFrom(InputSource source, ExtensionTable registry) {
        mergeFrom((InputReader) source, registry);
    }

    public ProtoMessage build() {
        ProtoMessage message = buildPartial();
        if (!message.isInitialized()) {
            throw newMissingFieldsException(message);
        }
        return message;
    }
}
