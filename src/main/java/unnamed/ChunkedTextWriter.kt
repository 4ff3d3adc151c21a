package unnamed

import java.nio.charset.Charset
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes each collected value encoded by [formatter], with the separator bytes of [buffer] between values.
 */
public class ChunkedTextWriter(
    private val sink: ByteSink,
    private val buffer: Separator,
    private val formatter: TextFormatter,
    private val serializer: ValueSerializer,
    private val charset: Charset
) : FlowCollector<Any?> {
    private var index: Int = 0

    public override suspend fun emit(value: Any?) {
        // The first value gets index 0, so no separator is written before it.
        val current = index++
        // The index wraps around after Int.MAX_VALUE values.
        if (current < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        if (current > 0) {
            val separator = buffer.bytes
            sink.writeFully(separator, 0, separator.size)
        }
        val bytes = encodeString(formatter.format.encodeToString(serializer, value), charset)
        sink.writeFully(bytes, 0, bytes.size)
        // Flushing after every value makes each item visible to the reader as soon as it is
        // written.
        sink.flush()
    }
}
