package unnamed

import kotlinx.serialization.descriptors.SerialKind

/** Describes a serialized structure and its elements, by index or by name. */
interface ListNode {
    fun serialName(): String
    fun kind(): SerialKind
    fun elementCount(): Int
    fun elementName(index: Int): String
    fun elementIndex(name: String): Int
    fun isElementOptional(index: Int): Boolean
    fun elementAnnotations(index: Int): List<Annotation>
    fun elementDescriptor(index: Int): ListNode
}

object StringBuilders {
    /**
     * of("items[", 2, "]") builds items[2].
     */
    @JvmStatic fun of(prefix: String, value: Int, suffix: String): StringBuilder = StringBuilder(prefix).append(value).append(suffix)
}

/** Iterates an array of entries laid out in pairs, `[first0, second0, first1, second1, ...]`. */
abstract class PairArrayIterator : Iterator<Any?> {
    @JvmField var entries: Array<Any?> = emptyArray()
    /** Index of the next pair's first slot. */
    @JvmField var position = 0
    private var size = 0

    /** Walks the first [size] slots of [entries] from the start. */
    fun reset(entries: Array<Any?>, size: Int = entries.size) {
        // size may be below entries.size, to walk only a filled prefix. position restarts at the
        // first pair.
        this.entries = entries
        this.size = size
        position = 0
    }

    fun hasMore(): Boolean = position < size

    override fun hasNext(): Boolean = hasMore()
}

object IteratorChecks {
    @JvmStatic fun requireElement(present: Boolean) {
        // Throws the NoSuchElementException that Iterator.next must throw past the end.
        if (!present) throw NoSuchElementException()
    }
}
