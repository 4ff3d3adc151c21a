/*
 * Copies bytes from channel into two destinations, reader and writer, through one pooled buffer.
 * Each chunk is written to both concurrently in the owner scope, and both writes finish before the
 * next read reuses the buffer.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class StreamCopier(
    val channel: Writer,
    val reader: Reader,
    val writer: Reader,
) {
    suspend fun copy(owner: CoroutineScope) {
        val buffer = BufferPool.shared.borrow()
        try {
            // Stops once the channel reports closed; a zero-byte read skips the writes and reads
            // again.
            while (!channel.isClosed()) {
                val bytesRead = CopyUtils.readAvailable(
                    source = channel,
                    dst = buffer,
                    limit = buffer.size
                )

                if (bytesRead > 0) {
                    listOf(
                        owner.async(
                            block = WriteLoop(
                                channel = reader,
                                buffer = buffer,
                                bytesRead = bytesRead
                            )
                        ),
                        owner.async(
                            block = WriteLoop(
                                channel = writer,
                                buffer = buffer,
                                bytesRead = bytesRead
                            )
                        )
                    ).awaitAll()
                }
            }

            // A close that has a cause is rethrown, so the catch below cancels all three ends with
            // it.
            channel.closedCause()?.let { error ->
                throw error
            }
        } catch (error: Throwable) {
            // Any error, including a failed write raised by awaitAll, cancels every end and is not
            // rethrown, so copy returns normally.
            channel.cancel(error)
            reader.cancel(error)
            writer.cancel(error)
        } finally {
            // Runs on every exit, returning the buffer to the pool and closing both destinations
            // even after an error.
            BufferPool.shared.recycle(buffer)
            reader.close()
            writer.close()
        }
    }
}
