// Stand-in for the renamed protobuf runtime: the descriptor of a message type, reduced to its name.
package unnamed;

public final class TypeDescriptor {
    public final String fullName;

    public TypeDescriptor(String fullName) {
        this.fullName = fullName;
    }
}
