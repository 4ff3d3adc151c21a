/*
 * Sends broadcasts through a broadcast-enabled UDP socket that is set up through a retrying flow
 * and rebuilt each time that flow finishes. run manages the socket: each pass closes the previous
 * socket, checks for cancellation, opens a fresh unbound socket and collects the retry flow built
 * from SocketSetupBlock. broadcastLoop runs BroadcastSendBlock on the IO dispatcher, then waits
 * broadcastInterval, until its coroutine is cancelled. Retry failures are logged through two
 * throttles that are created once per run call.
 */
package unnamed

import java.net.DatagramSocket
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class BroadcastDiscovery(
    val codec: Codec,
    val settings: Settings,
    val networkState: NetworkState,
    val dispatcher: DispatcherProvider,
    val socketFactory: FlowHub
) : Broadcaster {
    private fun logError(e: Throwable) {
        Log.logException(e)
    }

    private fun logCreateFailure(e: Throwable) {
        Log.warn("Failed to create the broadcasting socket: ${e.message}")
    }

    // Each kind of report is throttled separately so repeated retries do not flood the log.
    private fun handleRetryFailure(
        sixtyMinuteDelay: Throttle,
        oneMinuteDelay: Throttle,
        ignored0: Any,
        e: Throwable,
        ignored1: Any
    ) {
        // The full exception and the short warning go through separate throttles, built with sixty
        // minutes and one minute, so each is limited on its own.
        sixtyMinuteDelay.execute { logError(e) }
        oneMinuteDelay.execute { logCreateFailure(e) }
    }

    suspend fun broadcastLoop(
        socket: DatagramSocket,
        targets: List<Any>
    ) {
        // Checked only before each send, so a cancellation during delay ends the loop through
        // delay's CancellationException instead.
        while (coroutineContext.isActive) {
            val networkDispatcher = this.dispatcher.io
            withContext(
                networkDispatcher,
                BroadcastSendBlock(this, socket, targets)
            )
            delay(broadcastInterval)
        }
    }

    override suspend fun run() {
        Log.debug("Starting to broadcast...")
        val sixtyMinutes = 60.toDuration(DurationUnit.MINUTES)
        val sixtyMinuteDelay = Throttle(sixtyMinutes, AppClock.system)
        val oneMinute = 1.toDuration(DurationUnit.MINUTES)
        val oneMinuteDelay = Throttle(oneMinute, AppClock.system)
        var socket: DatagramSocket? = null
        while (true) {
            // A socket left from the previous pass is closed first, so a pass never opens a new
            // socket while an old one is still open.
            if (socket != null) {
                SocketCloser.close(this.dispatcher, socket)
                socket = null
            }
            // Cancellation is checked after closing, so returning here leaves no socket open.
            if (!coroutineContext.isActive) {
                return
            }

            // Passing null creates an unbound socket, so reuseAddress can be set before any bind,
            // where it takes effect.
            val sock = DatagramSocket(null)
            socket = sock
            sock.broadcast = true
            sock.reuseAddress = true
            try {
                val createOperation = SocketSetupBlock(this, sock)
                val setup = flow(createOperation)
                val oneSecond = 1.toDuration(DurationUnit.SECONDS)
                val tenSeconds = 10.toDuration(DurationUnit.SECONDS)
                val thirtySeconds = 30.toDuration(DurationUnit.SECONDS)
                // The setup flow is retried with durations of one, ten and thirty seconds, and
                // onError hands each reported failure to handleRetryFailure.
                val retrying = retryWithBackoff(
                    setup,
                    oneSecond,
                    tenSeconds,
                    thirtySeconds,
                    onError = { collector, e, retryDelay ->
                        handleRetryFailure(sixtyMinuteDelay, oneMinuteDelay, collector, e, retryDelay)
                    }
                )
                retrying.collect()
            } catch (error: Throwable) {
                // On any throwable, including cancellation, this socket is closed before
                // rethrowing, because the close at the top of the loop will not run again.
                SocketCloser.close(this.dispatcher, sock)
                throw error
            }
        }
    }
}
