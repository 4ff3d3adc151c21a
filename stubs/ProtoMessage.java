// Stand-in for the renamed protobuf runtime: the message base class. Fields a message type does not
// know are kept in protobuf-java's UnknownFieldSet.
package unnamed;

import com.google.protobuf.UnknownFieldSet;

public abstract class ProtoMessage {
    public final UnknownFieldSet unknownFields;

    /** Takes the unknown fields the builder collected; a null builder gives an empty default message. */
    protected ProtoMessage(MessageBuilder builder) {
        this.unknownFields = builder == null ? UnknownFieldSet.getDefaultInstance() : builder.unknownFields.build();
    }

    /** No message here has required fields. */
    public boolean isInitialized() {
        // Always true here; protobuf-java's isInitialized checks required fields.
        return true;
    }

    /** A new empty builder of this type whose changes are reported to the slot holding it. */
    public abstract MessageBuilder newBuilderForType(ValueSlot parent);
}
