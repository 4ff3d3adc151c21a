/*
 * Collects the reader through a wrapper that holds the current coroutine context and the block.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal suspend fun SnapshotReader.flowCollect(block: suspend (SnapshotSource) -> Unit) {
    val wrapper = FlowCollectorWrapper(coroutineContext, block)
    collect(wrapper)
}
