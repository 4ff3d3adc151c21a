package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object Singletons {
    /** What the chunk senders have sent so far. */
    val statusSource = MutableStateFlow(SendStatus(0, 0))
}

data class SendStatus(val chunks: Int, val bytes: Long)

class Chunk(val data: ByteArray)

fun interface Sink {
    suspend fun write(chunk: Chunk)
}

/** Counts what is sent into [status]. */
class Manager(val status: MutableStateFlow<SendStatus> = Singletons.statusSource)

/** The status line shown for [status]. */
fun send(status: SendStatus): String = "${status.chunks} chunks (${status.bytes} bytes) sent"

/** Writes [chunk] to [sink], then adds it to [chunks] and to the manager's count. */
suspend fun sendChunk(manager: Manager, chunks: ArrayList<Chunk>, sink: Sink, chunk: Chunk) {
    // The chunk is written first, so a failing write leaves chunks and the count unchanged.
    sink.write(chunk)
    chunks.add(chunk)
    // update retries on contention, so concurrent senders never lose a count.
    manager.status.update { SendStatus(it.chunks + 1, it.bytes + chunk.data.size) }
}
