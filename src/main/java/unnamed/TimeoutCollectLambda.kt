package unnamed

import kotlin.time.Duration.Companion.seconds

class TimeoutCollectLambda(val timeoutRunner: TimeoutCollector, val source: ResultSink) {
    suspend fun execute() {
        val state = CollectState()
        try {
            try {
                timeoutRunner.collect(state, 10.seconds)
            } finally {
                // Resets the flag whether collection finished or threw.
                state.flag.value.getAndSet(0)
            }
        } catch (e: CollectResultException) {
            // Only a result raised for this call's own state is handled; others propagate.
            if (e.owner !== state) throw e
            val accepted = e.result as ProbeResult
            // Accepted results and server errors (5xx) end quietly; anything else is reported
            if (accepted is AcceptedResult || (accepted is HttpStatusResult && accepted.statusCode >= 500)) return
            source.fail(accepted)
        }
    }
}
