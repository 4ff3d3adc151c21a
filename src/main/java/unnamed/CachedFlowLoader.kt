/*
 * Emits the cached entry that the owner's mode selects. When no entry is present, it loads a fresh
 * one, passes it to the owner in a store action and emits nothing.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

public class CachedFlowLoader(
    private val owner: CacheOwner,
) {
    suspend fun load(
        collector: FlowCollector<Any?>,
        input: CachedEntries?
    ) {
        // First check provided value
        val entry: CachedEntry? = if (input != null) {
            when (owner.mode.ordinal) {
                0 -> input.first
                1 -> input.second
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            null
        }

        // A missing entry ends the flow empty. The loaded value is not emitted here; it only goes
        // to owner.update.
        val flow: Flow<Any?> = if (entry == null) {
            val loaded = owner.loadEntry()
            owner.update(StoreEntryAction(owner, loaded, null))
            emptyFlow()
        } else {
            SingleValueFlow(entry)
        }
        collector.emitAll(flow)
    }
}
