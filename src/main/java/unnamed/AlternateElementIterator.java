/*
 * Iterates a flat pair array and returns the second slot of each pair: entries[1], entries[3], and
 * so on.
 */
package unnamed;

public final class AlternateElementIterator extends PairArrayIterator {
    @Override
    public final Object next() {
        IteratorChecks.requireElement(this.hasMore());
        int objectIndex = this.position;
        this.position = objectIndex + 2;
        return this.entries[objectIndex + 1];
    }
}
