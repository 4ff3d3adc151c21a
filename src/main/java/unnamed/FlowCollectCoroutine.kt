package unnamed

import kotlin.coroutines.coroutineContext

internal suspend fun FlowCollector2.flowCollect(block: Function1<*, *>) {
    val wrapper = FlowCollectorWrapper(coroutineContext, block, null)
    collect(wrapper)
}
