/*
 * Fires a SyncRequest and decodes a SyncPayload from the extracted bytes. It then checks that this
 * collector is still active and applies each session state update to it.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Any?>.syncState(initializedSignal: PatchExecutionContext, format: Codec, schema: PayloadBuilder, context: ContextHolder) {
    initializedSignal.fire(SyncRequest)
    val bytes = PayloadExtractor.extract(schema, -1, format)
    val payload = format.decode(SyncPayload.serializer(), bytes)
    val updates = context.session.state.updates
    CollectorChecks.ensureActive(this)
    updates.collect(StateUpdateCollector(StateUpdateApplicator(this)))
}
