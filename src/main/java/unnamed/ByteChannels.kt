package unnamed

import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * An in-memory byte channel: writers append chunks, readers take them in order. Once closed,
 * readers drain what is left and then see [closedCause]; cancelling drops what is left.
 */
class ByteChannel {
    /**
     * Unlimited, so write never waits for a reader.
     */
    private val chunks = Channel<ByteArray>(Channel.UNLIMITED)
    private var pending: ByteArray? = null
    private var pendingOffset = 0
    private var closed = false

    @Volatile
    private var drained = false

    @Volatile
    private var cause: Throwable? = null

    suspend fun write(src: ByteArray, offset: Int, length: Int) {
        // The range is copied, so the caller may reuse src as soon as write returns, as readInto
        // does with its buffer.
        chunks.send(src.copyOfRange(offset, offset + length))
    }

    /** Reads up to [limit] bytes into [dst], waiting for data; 0 once closed and drained. */
    suspend fun readAvailable(dst: ByteArray, limit: Int): Int {
        // A partly read chunk is finished before another is taken. pending and pendingOffset are
        // unlocked, so only one reader may read at a time. A 10-byte chunk read with limit 4 gives
        // 4, 4, then 2.
        val chunk = pending ?: chunks.receiveCatching().getOrNull()
        if (chunk == null) {
            drained = true
            return 0
        }
        val n = minOf(limit, chunk.size - pendingOffset)
        chunk.copyInto(dst, 0, pendingOffset, pendingOffset + n)
        pendingOffset += n
        pending = if (pendingOffset < chunk.size) chunk else null
        if (pending == null) pendingOffset = 0
        // 0 also comes back for an empty chunk or a limit of 0; isClosed tells those apart from
        // the end.
        return n
    }

    /** True once a read found the channel closed and drained. */
    fun isClosed(): Boolean = drained

    fun closedCause(): Throwable? = cause

    @Synchronized
    fun close(cause: Throwable? = null) {
        // Only the first close counts, and its cause is the one closedCause reports.
        if (closed) return
        closed = true
        this.cause = cause
        chunks.close(cause)
    }

    fun cancel(cause: Throwable?) {
        close(cause ?: CancellationException("Channel was cancelled"))
        // close has already recorded the cause; this drops the chunks readers had not taken.
        chunks.cancel()
    }

    /** Closes with [cause]; with [discard] the unread data is dropped too. */
    fun fail(cause: Throwable, discard: Boolean) = if (discard) cancel(cause) else close(cause)
}

/** The channel [StreamCopier] reads from. */
typealias Writer = ByteChannel

/** An endpoint [StreamCopier] writes into. */
typealias Reader = ByteChannel

object CopyUtils {
    suspend fun readAvailable(source: Writer, dst: ByteArray, limit: Int): Int = source.readAvailable(dst, limit)
}

/** Writes the first [bytesRead] bytes of [buffer] into [channel]. */
fun WriteLoop(channel: Reader, buffer: ByteArray, bytesRead: Int): suspend CoroutineScope.() -> Unit =
    { channel.write(buffer, 0, bytesRead) }

/** Lends byte arrays of [bufferSize] bytes and takes them back for reuse. */
class BufferPool(private val bufferSize: Int) {
    private val free = ArrayDeque<ByteArray>()

    @Synchronized
    fun borrow(): ByteArray = free.removeLastOrNull() ?: ByteArray(bufferSize)

    @Synchronized
    fun recycle(buffer: ByteArray) {
        // Any array is taken back as it is, so only arrays of bufferSize should be returned. The
        // free list keeps every one returned.
        free.addLast(buffer)
    }

    companion object {
        val shared = BufferPool(4096)
    }
}

/** Lends the arrays of [arrays] wrapped as byte buffers. */
class ByteBufferPool(private val arrays: BufferPool = BufferPool.shared) {
    fun borrow(): ByteBuffer = ByteBuffer.wrap(arrays.borrow())

    /**
     * Needs an array-backed buffer, such as those from borrow. The buffer's position and limit are
     * not kept.
     */
    fun recycle(buffer: ByteBuffer) = arrays.recycle(buffer.array())
}

class ReadError(message: String) : Exception(message)

class ProtocolError(message: String) : Exception(message)

/** Bytes read from [source] go into [state], which readers of this channel consume. */
class ReadChannel(val source: ReadableByteChannel, val state: ByteChannel = ByteChannel()) {
    companion object {
        /** Reads [channel]'s source through [buffer] into its state until the source ends. */
        suspend fun readInto(channel: ReadChannel, buffer: ByteBuffer) {
            while (true) {
                buffer.clear()
                if (channel.source.read(buffer) < 0) return
                channel.state.write(buffer.array(), 0, buffer.position())
            }
        }
    }
}

/** An event of the audio pipeline. */
interface AudioEvent

class EventWrapper(val event: AudioEvent)
