package unnamed

import kotlin.coroutines.coroutineContext

internal suspend fun FlowCollector2.flowCollect(block: suspend (SnapshotSource) -> Unit) {
    val wrapper = FlowCollectorWrapper(coroutineContext, block)
    collect(wrapper)
}
