package unnamed

import java.io.OutputStream
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat

/** Marks that [DistinctFlowImpl] has stored no key yet. */
internal object NULL

/** Passes on a value only when its key differs from the key of the last value passed on. */
class DistinctFlowImpl(
    private val upstream: Flow<Any?>,
    val keySelector: (Any?) -> Any?,
    val areEquivalent: (Any?, Any?) -> Boolean,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val state = Ref.ObjectRef<Any?>()
        // Each collection gets a fresh state. It starts at NULL rather than null, so a first value
        // with a null key is still passed on.
        state.element = NULL
        upstream.collect(ChangeFilteringCollector(this, state, collector))
    }
}

data class ToggleState(val enabled: Boolean, val ready: Boolean)

data class EventKey(val name: String)

interface KeyedEvent {
    val key: EventKey
}

/** The entries of a list that [FilteringCollector2] passes on. */
interface FilteredEntry

data class SignalMessage(val index: Int)

data class Envelope(val body: Any?)

enum class ForwardingMode { Standard }

/** An [envelope] passed on from [origin] (null when it starts here). */
data class Forwarded(val origin: String?, val envelope: Envelope, val mode: ForwardingMode)

object ForwardingFactory {
    fun create(origin: String?, envelope: Envelope, mode: ForwardingMode): Forwarded = Forwarded(origin, envelope, mode)
}

data class ListWrapper(val items: List<*>)

data class Token(val request: Request)

object TokenFactory {
    fun create(request: Request): Token = Token(request)
}

class Payload(val bytes: ByteArray)

data class RequestConfig(val method: String, val url: String)

data class WrappedRequest(val method: String, val url: String, val payload: Payload)

class SourceValue(val bytes: ByteArray)

data class ConvertedValue(val text: String)

/**
 * decodeToString replaces malformed UTF-8 with U+FFFD rather than throwing.
 */
object ValueConverter {
    /** Decodes the value's bytes as UTF-8 text. */
    fun convert(value: SourceValue): String = value.bytes.decodeToString()
}

fun interface GateSource {
    suspend fun isOpen(): Boolean
}

/** A flow that runs [block] for each collector. */
class BlockStream<T>(block: suspend FlowCollector<T>.() -> Unit) : Flow<T> by flow(block)

/** Emits the gate's current state once. */
class GatedEmitBlock(private val gate: GateSource) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // The gate is asked at collection time, once per collector.
        collector.emit(gate.isOpen())
    }
}

class ByteSink(private val out: OutputStream) {
    /**
     * Writes without flushing; flush pushes the bytes out.
     */
    fun writeFully(bytes: ByteArray, offset: Int, length: Int) = out.write(bytes, offset, length)

    fun flush() = out.flush()
}

class Separator(val bytes: ByteArray)

class TextFormatter(val format: StringFormat)

typealias ValueSerializer = SerializationStrategy<Any?>

/**
 * Characters the charset cannot encode become its replacement bytes.
 */
fun encodeString(text: String, charset: Charset): ByteArray = text.toByteArray(charset)

class StateConfig

data class StateSnapshot(val config: StateConfig, val isPremutable: Boolean)

fun interface EmissionBlock {
    suspend fun run(collector: FlowCollector<Any?>)
}

/** Hands what the emission block emits on to the collector of the flow. */
class CollectorBridge(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(value)
}

fun interface Source {
    fun flow(): Flow<Item>
}

/** Hands each collected item to [handler] through an [ActionInvoker]. */
internal class FlowItem(handler: Handler) : FlowCollector<Item> {
    /**
     * One invoker per collector, reused for every item.
     */
    private val invoker = ActionInvoker(handler)

    override suspend fun emit(value: Item) = invoker(value)
}
