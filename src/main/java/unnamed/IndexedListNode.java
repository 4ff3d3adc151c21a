/*
 * Serial descriptor of list kind in which every non-negative index maps to the one child
 * descriptor, and element names are decimal index strings. serialName feeds equality, hashing,
 * toString and the error messages for negative indices.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import kotlin.text.StringsKt;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.descriptors.StructureKind;

public abstract class IndexedListNode implements ListNode {
    public final ListNode child;

    public IndexedListNode(ListNode listNode) {
        this.child = listNode;
    }

    @Override
    public final SerialKind kind() {
        return StructureKind.LIST.INSTANCE;
    }

    @Override
    public final int elementCount() {
        // Reports 1 regardless of the list's length, while the per-index lookups below accept any
        // non-negative index.
        return 1;
    }

    @Override
    public final String elementName(int n) {
        // Index 3 is named "3".
        return String.valueOf(n);
    }

    @Override
    public final int elementIndex(String string) {
        // Parses the name as a decimal integer, so "3" gives 3; text such as "x" yields null from
        // toIntOrNull and throws IllegalArgumentException.
        Integer n = StringsKt.toIntOrNull(string);
        if (n != null) {
            return n;
        } else {
            throw new IllegalArgumentException(string.concat(" is not a valid list index"));
        }
    }

    @Override
    public final boolean isElementOptional(int index) {
        // Every non-negative index is non-optional; a negative one throws with a message naming
        // serialName.
        if (index >= 0) {
            return false;
        } else {
            String string = StringBuilders.of("Illegal index ", index, ", ").append(this.serialName()).append(" expects only non-negative indices").toString();
            throw new IllegalArgumentException(string.toString());
        }
    }

    @Override
    public final List elementAnnotations(int index) {
        if (index >= 0) {
            // No element carries annotations; the same empty list is returned for each valid
            // index.
            return Collections.EMPTY_LIST;
        } else {
            String string = StringBuilders.of("Illegal index ", index, ", ").append(this.serialName()).append(" expects only non-negative indices").toString();
            throw new IllegalArgumentException(string.toString());
        }
    }

    @Override
    public final ListNode elementDescriptor(int index) {
        if (index >= 0) {
            // The same child is returned for index 0, 1 or any other non-negative index.
            return this.child;
        } else {
            String string = StringBuilders.of("Illegal index ", index, ", ").append(this.serialName()).append(" expects only non-negative indices").toString();
            throw new IllegalArgumentException(string.toString());
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof IndexedListNode)) {
            return false;
        } else {
            IndexedListNode indexedListNode = (IndexedListNode) object;
            if (!Equality.equal(child, indexedListNode.child)) {
                return false;
            } else {
                return Equality.equal(this.serialName(), indexedListNode.serialName());
            }
        }
    }

    @Override
    public final int hashCode() {
        // With a serialName hash h and a child hash c, the result is h + 31*c.
        return this.serialName().hashCode() + child.hashCode() * 31;
    }

    @Override
    public final String toString() {
        // Prints serialName followed by the child in parentheses.
        return this.serialName() + '(' + child + ')';
    }
}
