/*
 * Wraps each emitted envelope through ForwardingFactory in standard mode and emits the result to
 * the delegate.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ForwardingCollector(
    private val delegate: FlowCollector<Forwarded>
) : FlowCollector<Envelope> {
    override suspend fun emit(value: Envelope) {
        delegate.emit(ForwardingFactory.create(null, value, ForwardingMode.Standard))
    }
}
