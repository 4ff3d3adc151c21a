package unnamed

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The RPC client's side: the codec of its payloads and the connection they go over. */
class RpcEndpoint(val codec: Codec, val connection: Connector)

/**
 * Only another name for RpcEndpoint, not a separate type.
 */
typealias ChannelRpcEndpoint = RpcEndpoint

/** Opens the transport one call goes over. */
fun interface Connector {
    suspend fun connect(): StreamTransport
}

/** The calls a connection carries: one reply, a stream of replies, or none. */
interface StreamTransport {
    suspend fun requestResponse(payload: PayloadBuilder): PayloadBuilder

    fun request(payload: PayloadBuilder): Flow<PayloadBuilder>

    suspend fun send(payload: PayloadBuilder)
}

/** A payload being built: its data and, set once, its metadata. [build] hands it on as built. */
class PayloadBuilder {
    var data = ByteArray(0)
    var metadata: MetadataBuffer? = null
    var hasMetadata = false

    fun writeData(payload: ByteArray) {
        // Appends in write order; each write copies the data into a new array.
        data += payload
    }

    /**
     * Returns this same instance, so any later write still changes the built payload.
     */
    fun build(): PayloadBuilder = this

    /** Releases what was written. */
    fun close() {
        data = ByteArray(0)
        metadata = null
    }

    companion object {
        /**
         * One shared instance: anything written to it is seen by every holder.
         */
        val Empty = PayloadBuilder()
    }
}

/** A growing byte buffer; numbers are written big-endian. */
class MetadataBuffer : ByteArrayOutputStream() {
    fun writeByte(value: Byte) = write(value.toInt())

    fun writeShort(value: Short) {
        // High byte first, for example 0x1234 writes 0x12, 0x34.
        writeByte((value.toInt() shr 8).toByte())
        writeByte(value.toByte())
    }

    fun writeInt(value: Int) {
        // For example 0x01020304 writes 01 02 03 04.
        writeShort((value shr 16).toShort())
        writeShort(value.toShort())
    }
}

/** What a [Headers] block builds its payload with: [data] is the data, [metadata] lists the routing tags. */
class HeadersScope(val builder: PayloadBuilder) {
    private val tags = mutableListOf<String>()

    fun data(bytes: ByteArray) = builder.writeData(bytes)

    fun tag(tag: String) {
        tags += tag
    }

    /** Writes the tags [block] lists as the metadata: each a length byte, then its UTF-8 bytes. */
    fun metadata(block: HeadersScope.() -> Unit) {
        // The block runs first, so the tags it adds are in the list before any checks or writes.
        block()
        // Every tag is checked before anything is written, so an empty or over-long tag throws
        // IllegalArgumentException and leaves no metadata.
        for (tag in tags) {
            require(tag.length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
        }
        val buffer = MetadataBuffer()
        for (tag in tags) {
            val bytes = tag.encodeToByteArray()
            // For example the tag "ping" is written as 0x04 followed by its four bytes.
            buffer.writeByte(bytes.size.toByte())
            buffer.write(bytes, 0, bytes.size)
        }
        // Checked only after the buffer is built; a second call throws IllegalStateException.
        check(!builder.hasMetadata) { "Metadata already provided" }
        builder.metadata = buffer
        builder.hasMetadata = true
    }
}

/** Builds a payload with [block]; the builder is closed when building fails. */
fun Headers(block: HeadersScope.() -> Unit): PayloadBuilder {
    val builder = PayloadBuilder()
    try {
        HeadersScope(builder).block()
        return builder.build()
    } catch (e: Throwable) {
        // Runs for any throwable, cancellation included, and the throwable is then rethrown.
        builder.close()
        throw e
    }
}

object PayloadExtractor {
    /** The reply's data: all of it when [length] is negative, else its first [length] bytes. */
    fun extract(payload: PayloadBuilder, length: Int, codec: Codec): ByteArray =
        if (length < 0) payload.data else payload.data.copyOf(length)
}

/** Decodes each stream reply into a [StreamResponse] and passes it on to [downstream]. */
class ResponseForwarder<T>(
    private val downstream: FlowCollector<T>,
    private val endpoint: RpcEndpoint,
) : FlowCollector<PayloadBuilder> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: PayloadBuilder) {
        // A length of -1 takes the reply's whole data.
        val bytes = PayloadExtractor.extract(value, -1, endpoint.codec)
        // Every reply is decoded as StreamResponse. The cast is unchecked, so a wrong T shows up
        // only where downstream uses the value.
        downstream.emit(endpoint.codec.decode(StreamResponse.serializer(), bytes) as T)
    }
}
