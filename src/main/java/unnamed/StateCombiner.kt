package unnamed

import kotlinx.coroutines.flow.FlowCollector

class StateCombiner(
    val config: StateConfig,
) {
    /**
     * Marks the snapshot premutable for any non-null value, false included; only null gives false.
     */
    suspend operator fun invoke(flow: FlowCollector<StateSnapshot>, value: Any?) {
        val snapshot = StateSnapshot(
            config = config,
            isPremutable = value != null
        )
        CollectorChecks.ensureActive(flow)
        flow.emit(value = snapshot)
    }
}
