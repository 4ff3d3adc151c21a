/*
 * Runs a scoped mutation at default priority through the owner's mutex, marking the owner running
 * and finishing the tracker on success.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

internal class ScopeCancelRunner(
	private val owner: Controller,
	private val job: Job,
	private val callback: Callback,
) {
	suspend fun CoroutineScope.run() {
		var cause: CancellationException? = null
		val scopeHolder = ScopeHolder.from(coroutineContext)
		try {
			owner.isRunning = true
			owner.mutex.mutate(
				mutatorPriority = InputPolicy.Default,
				block = ScopedMutation(
					job = job,
					owner = owner,
					callback = callback,
					scopeHolder = scopeHolder,
				)
			)
			owner.tracker.finish()
		} catch (t: CancellationException) {
			cause = t
			throw t
		} finally {
			// These resets run on every exit, and the tracker gets the caught cancellation cause,
			// or null.
			owner.isRunning = false
			owner.tracker.release(cause)
			owner.isScheduled = false
		}
	}
}
