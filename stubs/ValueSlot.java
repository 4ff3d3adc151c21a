// Stand-in for the renamed protobuf runtime: holder of one message field of a builder (protobuf's
// SingleFieldBuilder), as a built message, a nested builder, or both.
package unnamed;

public final class ValueSlot {
    private final MessageBuilder parent;
    private ProtoMessage message;
    private MessageBuilder builder;
    /** While set, the next change is reported to the parent builder. */
    public boolean clean;

    public ValueSlot(ProtoMessage message, MessageBuilder parent, boolean clean) {
        this.message = message;
        this.parent = parent;
        this.clean = clean;
    }

    public ProtoMessage message() {
        if (message == null) {
            message = builder.buildPartial();
        }
        return message;
    }

    /** The nested builder, created from the held message on first use. */
    public MessageBuilder builder() {
        if (builder == null) {
            builder = message.newBuilderForType(this);
            builder.mergeFrom(message);
            builder.isClean = true;
        }
        return builder;
    }

    public void merge(ProtoMessage value) {
        builder().mergeFrom(value);
        markDirty();
    }

    /** The nested builder changed: the built message is stale and the parent hears of it once. */
    void markDirty() {
        if (builder != null) {
            message = null;
        }
        if (clean && parent != null) {
            parent.onChanged();
            clean = false;
        }
    }
}
