// Stand-in for the renamed protobuf runtime: the extension registry handed through parsing; the
// program's messages declare no extensions, so it is always empty.
package unnamed;

public final class ExtensionTable {
    public static final ExtensionTable EMPTY = new ExtensionTable();

    private ExtensionTable() {
    }
}
