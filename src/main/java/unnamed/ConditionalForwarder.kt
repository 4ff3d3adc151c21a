package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Passes a value downstream only when both of its flags are set.
internal class ConditionalForwarder(
    private val delegate: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every value is cast to ToggleState, so any other type fails here with a
        // ClassCastException instead of being dropped.
        val state = value as ToggleState
        if (state.enabled && state.ready) {
            delegate.emit(value)
        }
    }
}
