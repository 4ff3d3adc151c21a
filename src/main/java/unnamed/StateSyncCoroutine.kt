package unnamed

internal suspend fun FlowCollector<Any?>.syncState(initializedSignal: PatchExecutionContext, format: JsonFormat, schema: ResponseFrame, context: ContextHolder) {
    initializedSignal.fire(SyncRequest)
    val bytes = PayloadExtractor.extract(schema, -1, format)
    val payload = format.decode(SyncPayload.serializer(), bytes)
    val updates = context.session.state.updates
    ensureCollectorActive()
    updates.collect(StateUpdateCollector(StateUpdateApplicator(this)))
}
