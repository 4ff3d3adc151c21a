/*
 * Collects the source's flow, forwarding every item through a FlowItem built around the handler,
 * and suspends until the flow completes.
 */
package unnamed

class FlowSubscriber(
    val source: Source,
    val handler: Handler,
) {
    suspend operator fun invoke() {
        val flow = source.flow()
        val itemListenForwarder: FlowItem = FlowItem(
            handler = handler
        )
        flow.collect(
            collector = itemListenForwarder
        )
    }
}
