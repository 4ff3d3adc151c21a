package unnamed

internal suspend fun updateValue(stateFlow: yE1<String>) {
    val status = Singletons.statusSource.value
    // The status is read once, and the send result is published.
    stateFlow.value = ChunkSenderKt.send(status)
}
