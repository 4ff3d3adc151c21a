/*
 * Expects each value to be a List and emits only its SignalMessage elements; an empty result is
 * still emitted.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class SignalFilter(
    val downstream: FlowCollector<List<SignalMessage>>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as List<*>).filterIsInstance<SignalMessage>())
    }
}
