package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

class ServerStartCoroutine(
    private val owner: ServerStartController
) {
    suspend fun start() {
        // Three fresh values are created on each start and handed to the collector that reacts to
        // server events.
        val channelA = AtomicReference<Job?>()
        val channelB = AtomicReference<Job?>()
        val channelC = AtomicReference<Job?>()
        val networkConfig = this.owner.serverEvents.observe()
        val startServer = StartServerCollector(
            channelA,
            channelB,
            channelC,
            this.owner
        )
        networkConfig.collect(startServer)
    }
}
