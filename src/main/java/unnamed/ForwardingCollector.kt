package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ForwardingCollector(
    private val delegate: FlowCollector<Forwarded>
) : FlowCollector<Envelope> {
    override suspend fun emit(value: Envelope) {
        val r = ForwardingFactory.create(null, value, ForwardingMode.Standard)
        delegate.emit(r)
    }
}
