package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Emits the first message whose index matches [index], or null if there is none. */
class FirstMatchFilter(
    private val delegate: FlowCollector<SignalMessage?>,
    private val index: Int
) : FlowCollector<List<SignalMessage>> {
    override suspend fun emit(value: List<SignalMessage>) {
        // Exactly one emission per list: null when empty or unmatched, else the earliest match.
        delegate.emit(value.firstOrNull { it.index == index })
    }
}
