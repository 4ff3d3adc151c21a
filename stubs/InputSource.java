// Stand-in for the renamed protobuf runtime: a source of wire-format input; InputReader is the one kind.
package unnamed;

public interface InputSource {
}
