/*
 * Models an option set message with seventeen optional sub-messages, each having its own message
 * class and builder. Parsing runs through OptionBuilder.mergeFrom(InputReader): each tag goes
 * first to the subclass's readField, and any tag it refuses is kept in the unknown fields, so
 * content the program does not model survives a parse. A built message copies its values from the
 * builder in its constructor. A message built with a null builder is the empty default instance.
 */
package unnamed

/** The option set message; [OptionSetBuilder] parses, merges and builds it. */
class OptionSet(builder: OptionSetBuilder?) : ProtoMessage(builder) {
    /** Presence bits, bit 0 for [first] through bit 16 for [seventeenth]. */
    @JvmField var bitField = 0
    /**
     * The has methods below read only bitField, never whether these fields are null.
     */
    @JvmField var first: FirstOption? = null
    @JvmField var second: SecondOption? = null
    @JvmField var third: ThirdOption? = null
    @JvmField var fourth: FourthOption? = null
    @JvmField var fifth: FifthOption? = null
    @JvmField var sixth: SixthOption? = null
    @JvmField var seventh: SeventhOption? = null
    @JvmField var eighth: EighthOption? = null
    @JvmField var ninth: NinthOption? = null
    @JvmField var tenth: TenthOption? = null
    @JvmField var eleventh: EleventhOption? = null
    @JvmField var twelfth: TwelfthOption? = null
    @JvmField var thirteenth: ThirteenthOption? = null
    @JvmField var fourteenth: FourteenthOption? = null
    @JvmField var fifteenth: FifteenthOption? = null
    @JvmField var sixteenth: SixteenthOption? = null
    @JvmField var seventeenth: SeventeenthOption? = null

    /**
     * Kotlin's infix and binds tighter than !=, so this is (bitField and bit) != 0; hasSeventh
     * passes 0x40, which is bit 6, the seventh counting from bit 0.
     */
    private fun has(bit: Int) = bitField and bit != 0
    fun hasFirst() = has(1)
    fun hasFourth() = has(8)
    fun hasFifth() = has(0x10)
    fun hasSeventh() = has(0x40)
    fun hasEighth() = has(0x80)
    fun hasNinth() = has(0x100)
    fun hasTenth() = has(0x200)
    fun hasEleventh() = has(0x400)
    fun hasTwelfth() = has(0x800)
    fun hasThirteenth() = has(0x1000)
    fun hasFourteenth() = has(0x2000)
    fun hasSixteenth() = has(0x8000)
    fun hasSeventeenth() = has(0x10000)

    /**
     * Returns the OptionSetBuilder for this message type, passing parent through to it.
     */
    override fun newBuilderForType(parent: ValueSlot?): MessageBuilder = OptionSetBuilder(parent)

    companion object {
        // The empty instance: it is built with no builder, so every option is null and bitField is
        // 0.
        @JvmField val DEFAULT = OptionSet(null)
    }
}

object OptionSetSchema {
    /**
     * The type descriptor and accessor table named OptionSet, shared through these JvmField
     * statics.
     */
    @JvmField val descriptor = TypeDescriptor("OptionSet")
    @JvmField val accessorTable = AccessorTable(descriptor)
}

/** One option of an [OptionSet]; whatever of it the program does not read stays in its unknown fields. */
abstract class OptionMessage(builder: MessageBuilder?, private val newBuilder: (ValueSlot?) -> MessageBuilder) : ProtoMessage(builder) {
    /**
     * Delegates to the constructor reference each subclass passes, for example
     * ::SixthOptionBuilder.
     */
    override fun newBuilderForType(parent: ValueSlot?): MessageBuilder = newBuilder(parent)
}

/** Builder of the option [M]: reads and merges the fields a subclass knows, and keeps the rest as unknown fields. */
abstract class OptionBuilder<M : OptionMessage>(
    parent: ValueSlot?,
    private val default: M,
    private val make: (OptionBuilder<M>) -> M,
) : MessageBuilder(parent) {
    /**
     * Copies the subclass's known fields first, then other's unknown fields, and calls onChanged
     * once after both.
     */
    fun mergeFrom(other: M): OptionBuilder<M> {
        mergeFields(other)
        mergeUnknownFields(other.unknownFields)
        onChanged()
        return this
    }

    /**
     * Takes the typed path only when other is an instance of the default's runtime class. So a
     * SixthOptionBuilder merges a SixthOption field by field and hands any other message to the
     * base merge.
     */
    override fun mergeFrom(other: ProtoMessage): BuilderBase =
        if (default.javaClass.isInstance(other)) mergeFrom(default.javaClass.cast(other)) else super.mergeFrom(other)

    /**
     * Empty by default, so an option with no known fields merges only its unknown fields.
     */
    protected open fun mergeFields(other: M) {}

    /** Reads the field of [tag] if this option knows it. */
    protected open fun readField(tag: Int, input: InputReader): Boolean = false

    override fun getDefaultInstanceForType(): M = default

    /**
     * make receives this builder and the message constructor reads its values from it; onBuilt
     * runs only after the message exists.
     */
    override fun buildPartial(): M = make(this).also { onBuilt() }

    override fun mergeFrom(input: InputReader, registry: ExtensionTable): OptionBuilder<M> {
        while (true) {
            val tag = input.readTag()
            // && binds tighter than ||, so the loop stops on tag 0 or when neither readField nor
            // the unknown-field builder accepts the tag. Tag 8 is field 1 as a varint, (1 shl 3)
            // or 0, so SixthOptionBuilder reads it as an int32, while tag 16 lands in the unknown
            // fields.
            if (tag == 0 || !readField(tag, input) && !unknownFieldsBuilder().mergeField(tag, input)) break
        }
        // onChanged runs once per parse, not once per field.
        onChanged()
        return this
    }
}

/** An option holding one int64 as field 1. */
abstract class LongOption(builder: MessageBuilder?, newBuilder: (ValueSlot?) -> MessageBuilder) : OptionMessage(builder, newBuilder) {
    /**
     * Read from the builder when there is one; the DEFAULT instances pass null and get 0. A
     * non-null builder that is not a LongOptionBuilder makes the cast throw ClassCastException.
     */
    @JvmField val value: Long = (builder as LongOptionBuilder<*>?)?.value ?: 0L
}

abstract class LongOptionBuilder<M : LongOption>(parent: ValueSlot?, default: M, make: (OptionBuilder<M>) -> M) :
    OptionBuilder<M>(parent, default, make) {
    /**
     * Bit 0 records that a merge or a parse set value.
     */
    @JvmField var bitField = 0
    @JvmField var value = 0L

    /**
     * Only a nonzero value overrides. With value 5 here, merging 0 keeps 5 and leaves the bit
     * unchanged, while merging 7 gives 7 and sets bit 0.
     */
    override fun mergeFields(other: M) {
        if (other.value != 0L) {
            value = other.value
            bitField = bitField or 1
        }
    }

    /**
     * Accepts only tag 8 and reads it as an int64; when the tag repeats, the last value wins.
     * Every other tag returns false and goes to the unknown fields.
     */
    override fun readField(tag: Int, input: InputReader): Boolean {
        if (tag != 8) return false
        value = input.readInt64()
        bitField = bitField or 1
        return true
    }
}

/** The sixth option: one int32 as field 1. */
class SixthOption(builder: MessageBuilder? = null) : OptionMessage(builder, ::SixthOptionBuilder) {
    /**
     * Works like LongOption, but holds an int32 taken from a SixthOptionBuilder.
     */
    @JvmField val value: Int = (builder as SixthOptionBuilder?)?.value ?: 0

    companion object { @JvmField val DEFAULT = SixthOption() }
}

class SixthOptionBuilder(parent: ValueSlot? = null) : OptionBuilder<SixthOption>(parent, SixthOption.DEFAULT, ::SixthOption) {
    @JvmField var bitField = 0
    @JvmField var value = 0

    /**
     * Zero never overrides, as in LongOptionBuilder.mergeFields.
     */
    override fun mergeFields(other: SixthOption) {
        if (other.value != 0) {
            value = other.value
            bitField = bitField or 1
        }
    }

    /**
     * Tag 8 is read with readInt32, and every other tag goes to the unknown fields.
     */
    override fun readField(tag: Int, input: InputReader): Boolean {
        if (tag != 8) return false
        value = input.readInt32()
        bitField = bitField or 1
        return true
    }
}

/**
 * Each LongOption pairs with its builder through constructor references. DEFAULT is the value-0
 * instance that the builder returns from getDefaultInstanceForType.
 */
class NinthOption(b: MessageBuilder? = null) : LongOption(b, ::NinthOptionBuilder) { companion object { @JvmField val DEFAULT = NinthOption() } }
class NinthOptionBuilder(p: ValueSlot? = null) : LongOptionBuilder<NinthOption>(p, NinthOption.DEFAULT, ::NinthOption)
class EleventhOption(b: MessageBuilder? = null) : LongOption(b, ::EleventhOptionBuilder) { companion object { @JvmField val DEFAULT = EleventhOption() } }
class EleventhOptionBuilder(p: ValueSlot? = null) : LongOptionBuilder<EleventhOption>(p, EleventhOption.DEFAULT, ::EleventhOption)
class ThirteenthOption(b: MessageBuilder? = null) : LongOption(b, ::ThirteenthOptionBuilder) { companion object { @JvmField val DEFAULT = ThirteenthOption() } }
class ThirteenthOptionBuilder(p: ValueSlot? = null) : LongOptionBuilder<ThirteenthOption>(p, ThirteenthOption.DEFAULT, ::ThirteenthOption)
class FourteenthOption(b: MessageBuilder? = null) : LongOption(b, ::FourteenthOptionBuilder) { companion object { @JvmField val DEFAULT = FourteenthOption() } }
class FourteenthOptionBuilder(p: ValueSlot? = null) : LongOptionBuilder<FourteenthOption>(p, FourteenthOption.DEFAULT, ::FourteenthOption)

// Options whose fields the program never reads: all of their content is kept as unknown fields.
class FirstOption(b: MessageBuilder? = null) : OptionMessage(b, ::FirstOptionBuilder) { companion object { @JvmField val DEFAULT = FirstOption() } }
/**
 * These builders keep OptionBuilder's empty mergeFields and readField, so a typed mergeFrom copies
 * only the unknown fields.
 */
class FirstOptionBuilder(p: ValueSlot? = null) : OptionBuilder<FirstOption>(p, FirstOption.DEFAULT, ::FirstOption)
class SecondOption(b: MessageBuilder? = null) : OptionMessage(b, ::SecondOptionBuilder) { companion object { @JvmField val DEFAULT = SecondOption() } }
class SecondOptionBuilder(p: ValueSlot? = null) : OptionBuilder<SecondOption>(p, SecondOption.DEFAULT, ::SecondOption)
class ThirdOption(b: MessageBuilder? = null) : OptionMessage(b, ::ThirdOptionBuilder) { companion object { @JvmField val DEFAULT = ThirdOption() } }
class ThirdOptionBuilder(p: ValueSlot? = null) : OptionBuilder<ThirdOption>(p, ThirdOption.DEFAULT, ::ThirdOption)
class FourthOption(b: MessageBuilder? = null) : OptionMessage(b, ::FourthOptionBuilder) { companion object { @JvmField val DEFAULT = FourthOption() } }
class FourthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<FourthOption>(p, FourthOption.DEFAULT, ::FourthOption)
class FifthOption(b: MessageBuilder? = null) : OptionMessage(b, ::FifthOptionBuilder) { companion object { @JvmField val DEFAULT = FifthOption() } }
class FifthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<FifthOption>(p, FifthOption.DEFAULT, ::FifthOption)
class SeventhOption(b: MessageBuilder? = null) : OptionMessage(b, ::SeventhOptionBuilder) { companion object { @JvmField val DEFAULT = SeventhOption() } }
class SeventhOptionBuilder(p: ValueSlot? = null) : OptionBuilder<SeventhOption>(p, SeventhOption.DEFAULT, ::SeventhOption)
class EighthOption(b: MessageBuilder? = null) : OptionMessage(b, ::EighthOptionBuilder) { companion object { @JvmField val DEFAULT = EighthOption() } }
class EighthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<EighthOption>(p, EighthOption.DEFAULT, ::EighthOption)
class TenthOption(b: MessageBuilder? = null) : OptionMessage(b, ::TenthOptionBuilder) { companion object { @JvmField val DEFAULT = TenthOption() } }
class TenthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<TenthOption>(p, TenthOption.DEFAULT, ::TenthOption)
class TwelfthOption(b: MessageBuilder? = null) : OptionMessage(b, ::TwelfthOptionBuilder) { companion object { @JvmField val DEFAULT = TwelfthOption() } }
class TwelfthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<TwelfthOption>(p, TwelfthOption.DEFAULT, ::TwelfthOption)
class FifteenthOption(b: MessageBuilder? = null) : OptionMessage(b, ::FifteenthOptionBuilder) { companion object { @JvmField val DEFAULT = FifteenthOption() } }
class FifteenthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<FifteenthOption>(p, FifteenthOption.DEFAULT, ::FifteenthOption)
class SixteenthOption(b: MessageBuilder? = null) : OptionMessage(b, ::SixteenthOptionBuilder) { companion object { @JvmField val DEFAULT = SixteenthOption() } }
class SixteenthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<SixteenthOption>(p, SixteenthOption.DEFAULT, ::SixteenthOption)
class SeventeenthOption(b: MessageBuilder? = null) : OptionMessage(b, ::SeventeenthOptionBuilder) { companion object { @JvmField val DEFAULT = SeventeenthOption() } }
class SeventeenthOptionBuilder(p: ValueSlot? = null) : OptionBuilder<SeventeenthOption>(p, SeventeenthOption.DEFAULT, ::SeventeenthOption)
