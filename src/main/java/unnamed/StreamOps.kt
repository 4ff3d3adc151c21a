package unnamed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

typealias ValueCollector<T> = FlowCollector<T>

object StreamOps {
    // Throws NoSuchElementException when the flow is empty, and stops the flow after its first
    // value.
    suspend fun <T> first(flow: Flow<T>): T = flow.first()

    suspend fun <T> emitAll(collector: FlowCollector<T>, flow: Flow<T>) = collector.emitAll(flow)
}

object CollectorChecks {
    /** Throws CancellationException when the collecting coroutine is no longer active. */
    suspend fun ensureActive(collector: FlowCollector<*>) = currentCoroutineContext().ensureActive()
}

/** A flow that emits [value] once. */
class SingleValueFlow<T>(private val value: T) : Flow<T> {
    /**
     * Emits one value, then returns.
     */
    override suspend fun collect(collector: FlowCollector<T>) = collector.emit(value)
}

/** Emits the latest value of every flow as a list, once each has emitted. */
class CombinedFlow<T>(private val flows: Array<Flow<T>>) : Flow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) =
        collector.emitAll(
            flows.map { flow -> flow.map { listOf(it) } }.reduce { acc, flow -> acc.combine(flow) { a, b -> a + b } }
        )
}
