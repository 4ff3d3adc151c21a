/*
 * Wraps each emitted list in a ListWrapper and passes it to the delegate.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ListEmitter(
    private val delegate: FlowCollector<ListWrapper>
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        delegate.emit(ListWrapper(value))
    }
}
