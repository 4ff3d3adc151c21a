package unnamed

/** Companion of [LocalTimeValue]. */
class LocalTimeCompanion

/** Packed long values: equality and the unset value. */
object LongMath {
    /** The packed "unspecified" colour value. */
    const val unsetValue = 16L
    @JvmStatic fun equal(a: Long, b: Long): Boolean = a == b
}

object LongHasher {
    /**
     * Same as Long.hashCode: the two 32-bit halves xor-ed together.
     */
    @JvmStatic fun hash(value: Long): Int = value.hashCode()
}

object LongHashCombiner {
    /** Adds [value]'s hash to [hash] and multiplies by [multiplier]: one step of a field-by-field hash. */
    @JvmStatic fun combine(value: Long, hash: Int, multiplier: Int): Int = (hash + LongHasher.hash(value)) * multiplier
}

/** Marks a user action. */
interface ActionMarker

object FirstDefault

object SecondDefault

/** A piece of text put into a larger string by its string form. */
class TextFragment(private val text: String) {
    /**
     * Returns the text as it is, so string templates insert it unchanged.
     */
    override fun toString() = text
}
