// Stand-in for the renamed protobuf runtime: the field accessor table of a message type, reduced to
// its descriptor and the message and builder classes bound to it on first use.
package unnamed;

public final class AccessorTable {
    public final TypeDescriptor descriptor;
    private Class<?> messageClass;
    private Class<?> builderClass;

    public AccessorTable(TypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Only records the classes; protobuf's version also builds an accessor per field.
     */
    public synchronized AccessorTable ensureInitialized(Class<?> messageClass, Class<?> builderClass) {
        if (this.messageClass == null) {
            this.messageClass = messageClass;
            this.builderClass = builderClass;
        }
        return this;
    }
}
