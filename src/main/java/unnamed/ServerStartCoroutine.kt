/*
 * Collects the owner's server events with one StartServerCollector. That collector holds three
 * AtomicReference job holders, created once per start call and shared across every event.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

class ServerStartCoroutine(
    private val owner: ServerStartController
) {
    suspend fun start() {
        val ipcJob = AtomicReference<Job?>()
        val announceJob = AtomicReference<Job?>()
        val captureJob = AtomicReference<Job?>()
        val serverEvents = this.owner.serverEvents.observe()
        val startServer = StartServerCollector(
            ipcJob,
            announceJob,
            captureJob,
            this.owner
        )
        // Suspends until the event flow completes or the calling coroutine is cancelled.
        serverEvents.collect(startServer)
    }
}
