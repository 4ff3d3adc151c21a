// Stand-in for the renamed protobuf runtime: the builder of a message type (protobuf's
// GeneratedMessage.Builder): reports changes to the slot holding it and collects unknown fields in
// protobuf-java's UnknownFieldSet.
package unnamed;

import com.google.protobuf.UnknownFieldSet;
import java.io.IOException;

public abstract class MessageBuilder extends BuilderBase {
    private final ValueSlot parent;
    /** Set once built for a parent slot; the next change then marks the slot dirty. */
    protected boolean isClean;
    final UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

    protected MessageBuilder() {
        this(null);
    }

    protected MessageBuilder(ValueSlot parent) {
        this.parent = parent;
    }

    public AccessorTable getFieldAccessorTable() {
        return new AccessorTable(new TypeDescriptor(getDefaultInstanceForType().getClass().getSimpleName()));
    }

    public TypeDescriptor getDescriptor() {
        return getFieldAccessorTable().descriptor;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    /** A message of another type cannot be merged. */
    @Override
    public BuilderBase mergeFrom(ProtoMessage other) {
        // Throws for every message; protobuf merges a message of the same type by reflection here.
        throw new IllegalArgumentException("cannot merge " + other.getClass().getSimpleName() + " into " + getDescriptor().fullName);
    }

    /** The parent handed to the slots of this builder's message fields. */
    protected MessageBuilder getParentForChildren() {
        return this;
    }

    protected void onChanged() {
        if (isClean && parent != null) {
            parent.markDirty();
            isClean = false;
        }
    }

    protected void onBuilt() {
        if (parent != null) {
            isClean = true;
        }
    }

    protected void mergeUnknownFields(UnknownFieldSet fields) {
        unknownFields.mergeFrom(fields);
    }

    protected UnknownFields unknownFieldsBuilder() {
        return new UnknownFields();
    }

    /** Adds fields read from the input to this builder's unknown fields. */
    public final class UnknownFields {
        /** Returns false on an end-group tag. */
        public boolean mergeField(int tag, InputReader input) throws IOException {
            return input.mergeUnknownField(tag, unknownFields);
        }
    }
}
