package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the combined values of the sources' name flows, or an empty list when there are none.
 */
public suspend fun List<NamedSource>.combine(collector: FlowCollector<Any?>) {
    val namesFlow: Flow<Any?> = map { it.getName() }.let {
        // With no sources an empty list is emitted once, since combining zero flows would emit
        // nothing.
        if (it.isEmpty()) {
            SingleValueFlow(emptyList<Any?>())
        } else {
            CombinedFlow(it.toList().toTypedArray())
        }
    }

    collector.emitAll(namesFlow)
}
