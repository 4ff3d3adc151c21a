/*
 * Tests a protobuf options message parsed from hand-built wire bytes and then merged, an event
 * bus's failure handling, a list descriptor with an iterator that skips every other element, and
 * small value types. The bytes helper runs a lambda against a CodedOutputStream to produce wire
 * data. The parse helper feeds that data through InputReader into an OptionSetBuilder with the
 * empty extension table, then calls build. The tests share no state.
 */
package unnamed

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.InvalidProtocolBufferException
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.IOException

class JavaPartsTest {
    /**
     * The flush is required because CodedOutputStream buffers internally. Without it, the
     * ByteArrayOutputStream can come back short or empty.
     */
    private fun bytes(write: CodedOutputStream.() -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        CodedOutputStream.newInstance(out).apply(write).flush()
        return out.toByteArray()
    }

    /**
     * Wrapping the encoded bytes in a ByteString makes writeBytes emit a length-delimited field
     * whose payload is itself a message, which is how a submessage appears on the wire.
     */
    private fun nested(write: CodedOutputStream.() -> Unit) = ByteString.copyFrom(bytes(write))

    private fun parse(data: ByteArray): OptionSet =
        OptionSetBuilder().mergeFrom(InputReader(CodedInputStream.newInstance(data)), ExtensionTable.EMPTY).build()

    @Test
    fun optionSetParsesMergesAndBuilds() {
        // Fields 1, 6, 9 and 21 carry nested messages, and field 15 is a bare varint. The
        // assertions expect field 21 to fill thirteenth. They also expect field 3 inside first,
        // and field 15 at the top level, to be kept as unknown fields rather than dropped.
        val a = parse(bytes {
            writeBytes(1, nested { writeString(3, "x") })
            writeBytes(6, nested { writeInt32(1, 7) })
            writeBytes(9, nested { writeInt64(1, 1L shl 40) })
            writeUInt64(15, 99)
            writeBytes(21, nested { writeInt64(1, 3) })
        })
        assertEquals(7, a.sixth!!.value)
        assertEquals(1L shl 40, a.ninth!!.value)
        assertEquals(3L, a.thirteenth!!.value)
        assertEquals(ByteString.copyFromUtf8("x"), a.first!!.unknownFields.getField(3).lengthDelimitedList.single())
        assertEquals(listOf(99L), a.unknownFields.getField(15).varintList)
        // hasNinth is true because field 9 was written. hasFourth is false because nothing set it.
        assertTrue(a.hasNinth() && !a.hasFourth())

        val b = parse(bytes {
            writeBytes(6, nested { writeInt32(1, 0) })
            writeBytes(9, nested { writeInt64(1, 8) })
            writeUInt64(15, 100)
        })
        // a is merged before b. A zero in b's field 6 leaves 7 in place, and b's 8 replaces 1 shl
        // 40 in ninth. thirteenth, absent from b, keeps 3. The unknown varints of field 15 are
        // appended in merge order, giving [99, 100].
        val merged = OptionSetBuilder().mergeFrom(a).mergeFrom(b).build()
        assertEquals(7, merged.sixth!!.value) // a zero does not overwrite
        assertEquals(8L, merged.ninth!!.value)
        assertEquals(3L, merged.thirteenth!!.value)
        assertEquals(listOf(99L, 100L), merged.unknownFields.getField(15).varintList)

        // The outer encoding is tag 0x32, length 2, then 0x08 0x07. Dropping 0x07 leaves a length
        // of 2 with only one byte behind it, so parsing must fail.
        val truncated = bytes { writeBytes(6, nested { writeInt32(1, 7) }) }.dropLast(1).toByteArray()
        assertThrows<InvalidProtocolBufferException> { parse(truncated) }
    }

    @Test
    fun eventBusRunsEverySubscriberAndRethrowsTheFirstFailure() {
        val bus = EventBus()
        val key = EventKey("k")
        val seen = mutableListOf<String>()
        val first = IllegalStateException("first")
        val second = IOException("second")
        // The first two subscribers throw and the third only records. The assertions require all
        // three to run in subscription order, the first exception instance to be rethrown, and the
        // later one to be attached as suppressed.
        bus.subscribe(key) { seen += "1:$it"; throw first }
        bus.subscribe(key) { seen += "2:$it"; throw second }
        bus.subscribe(key) { seen += "3:$it" }
        // Publishing to a key with no subscribers must not throw.
        bus.publish(EventKey("unused"), 0)
        val thrown = assertThrows<IllegalStateException> { bus.publish(key, 5) }
        assertSame(first, thrown)
        assertEquals(listOf(second), thrown.suppressed.toList())
        assertEquals(listOf("1:5", "2:5", "3:5"), seen)
    }

    /**
     * Two separately created nodes with the same name and child are expected to compare equal, so
     * equality goes by serial name and child rather than by identity.
     */
    private fun list(name: String, child: ListNode?) = object : IndexedListNode(child) {
        override fun serialName() = name
    }

    @Test
    fun listDescriptorAndPairIterator() {
        val leaf = list("leaf", null)
        val node = list("names", leaf)
        // The element name is read as a number: "3" gives 3, and "x" throws
        // IllegalArgumentException.
        assertEquals(3, node.elementIndex("3"))
        assertSame(leaf, node.elementDescriptor(7))
        assertEquals(list("names", leaf), node)
        assertNotEquals(list("other", leaf), node)
        assertThrows<IllegalArgumentException> { node.elementIndex("x") }
        // The error message for a negative index names the node by its serial name.
        val e = assertThrows<IllegalArgumentException> { node.isElementOptional(-1) }
        assertEquals("Illegal index -1, names expects only non-negative indices", e.message)

        // Only the first 4 entries count, and the iterator yields positions 1 and 3, so k2 and v2
        // are never seen. Once it is exhausted, next throws NoSuchElementException.
        val values = AlternateElementIterator().apply { reset(arrayOf("k0", "v0", "k1", "v1", "k2", "v2"), 4) }
        assertEquals(listOf("v0", "v1"), values.asSequence().toList())
        assertThrows<NoSuchElementException> { values.next() }
    }

    /**
     * This data class is the reference for LongQuad's hash. Using 1 shl 40 makes the upper 32 bits
     * of a Long affect the result.
     */
    private data class Quad(val a: Long, val b: Long, val c: Long, val d: Long)

    @Test
    fun valueTypes() {
        val big = 1L shl 40
        assertEquals(Quad(big, 2, 3, -4).hashCode(), LongQuad(big, 2, 3, -4).hashCode())
        assertEquals(LongQuad(big, 2, 3, 4), LongQuad(big, 2, 3, 4))
        /**
         * The keys differ only in the fifth field, so equality must compare all five.
         */
        assertNotEquals(FiveLongKey(1, 2, 3, 4, 5), FiveLongKey(1, 2, 3, 4, 6))

        /**
         * 1 * 3600 + 2 * 60 + 3 = 3723.
         */
        assertEquals(3723, LocalTimeValue(1, 2, 3, 0).secondOfDay)
        assertTrue(LocalTimeValue(0, 0, 0, 0) < LocalTimeValue(23, 59, 0, 0))
        /**
         * Hour 24 is rejected.
         */
        assertThrows<IllegalArgumentException> { LocalTimeValue(24, 0, 0, 0) }

        assertEquals(ToggleMicVolumeAction(null), ToggleMicVolumeAction(null))
        /**
         * A nullable flag: false and null must not be equal.
         */
        assertNotEquals(ToggleMicVolumeAction(false), ToggleMicVolumeAction(null))
        /**
         * Plain strings and TextFragment text are joined in argument order.
         */
        assertEquals("a-b-c", StringConcatUtil.concatWith("a-", TextFragment("b"), "-c"))
    }
}
