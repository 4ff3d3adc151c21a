/*
 * Passes a value downstream only when its key from keySelector is not equivalent to the key of the
 * last value that was passed.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ChangeFilteringCollector(
    private val mapper: DistinctFlowImpl,
    private val state: Ref.ObjectRef<Any?>,
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val mapped = this.mapper.keySelector.invoke(value)
        val existing = this.state.element
        // While state still holds NULL, the first value passes without any comparison.
        if (existing != NULL && this.mapper.areEquivalent.invoke(existing, mapped)) {
            return
        }
        this.state.element = mapped
        this.downstream.emit(value)
    }
}
