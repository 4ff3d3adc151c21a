/*
 * Runs a collection limited to 10 seconds and handles a result that arrives inside a
 * CollectResultException, either returning quietly or passing the result to the sink.
 */
package unnamed

import kotlin.time.Duration.Companion.seconds

class TimeoutCollectLambda(val timeoutRunner: TimeoutCollector, val sink: ResultSink) {
    suspend fun execute() {
        val state = CollectState()
        try {
            try {
                timeoutRunner.collect(state, 10.seconds)
            } finally {
                // Resets the flag to 0 whether collect returns or throws, before the catch runs.
                state.flag.value.getAndSet(0)
            }
        } catch (e: CollectResultException) {
            // Exceptions owned by another collection's state are rethrown untouched.
            if (e.owner !== state) throw e
            val result = e.result as ProbeResult
            // Accepted results and server errors (5xx) end quietly; anything else is reported
            if (result is AcceptedResult || (result is HttpStatusResult && result.statusCode >= 500)) return
            sink.fail(result)
        }
    }
}
