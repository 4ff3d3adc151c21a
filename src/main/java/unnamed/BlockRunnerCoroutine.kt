package unnamed

// Runs the block and hands back whatever it returns
internal suspend fun runBlock(block: suspend () -> Any?): Any? {
    // Suspends in the caller's context; anything the block throws propagates unchanged.
    return block()
}
