/*
 * Bundles a manager, a chunk list and a sink, so that each invocation passes one chunk to
 * sendChunk.
 */
package unnamed

class ChunkSendingLoop(
    val manager: Manager,
    val chunks: ArrayList<Chunk>,
    val sink: Sink,
) {
    suspend operator fun invoke(chunk: Chunk) =
        sendChunk(
            manager = manager,
            chunks = chunks,
            sink = sink,
            chunk = chunk
        )
}
