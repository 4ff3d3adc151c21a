package unnamed

class CollectSuspendLambda(val source: ConnectionChecker, val input: LoadOwner) {
    suspend fun execute() {
        // Suspends until the probe finishes; exceptions propagate to the caller.
        source.probeConnection(input)
    }
}
