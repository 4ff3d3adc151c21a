package unnamed

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketAddress
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.retryWhen

/** Something that announces this device on the network until it is cancelled. */
interface Broadcaster {
    suspend fun run()
}

/** Where the announcements go; every run and test points them at this machine. */
class Settings(
    val broadcastAddress: String = "127.0.0.1",
    val broadcastPort: Int = 45_454,
)

/** What this device currently shows on the network. */
class NetworkState(val announcement: DeviceAnnouncement)

/** How often [BroadcastDiscovery] sends its announcement. */
val broadcastInterval: Duration = 1.seconds

/** Binds the broadcasting socket (on any free port) and then broadcasts to the [Settings] target. */
internal class SocketSetupBlock(
    private val discovery: BroadcastDiscovery,
    private val socket: DatagramSocket,
) : suspend (FlowCollector<Unit>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Unit>) {
        // A retry after a failed send finds the socket already bound.
        if (!socket.isBound) socket.bind(InetSocketAddress(0))
        // The target is read from the settings on each invoke, so every retry uses the current
        // settings.
        val target = InetSocketAddress(discovery.settings.broadcastAddress, discovery.settings.broadcastPort)
        discovery.broadcastLoop(socket, listOf(target))
    }
}

/** Sends the encoded announcement once to each target address. */
internal class BroadcastSendBlock(
    private val discovery: BroadcastDiscovery,
    private val socket: DatagramSocket,
    private val targets: List<Any>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The announcement is encoded once per call, so every target gets the same bytes of the
        // current announcement.
        val bytes = discovery.codec.encode(DeviceAnnouncement.serializer(), discovery.networkState.announcement)
        for (target in targets) {
            // Each target must be a SocketAddress; anything else fails the cast before a packet is
            // sent.
            socket.send(DatagramPacket(bytes, bytes.size, target as SocketAddress))
        }
    }
}

/**
 * Re-collects [upstream] whenever it fails: [onError] is told of the failure and the coming delay, which
 * starts at [initialDelay], doubles up to [maxDelay], and starts over once a run lasted [resetAfter].
 * Cancellation is never retried.
 */
fun <T> retryWithBackoff(
    upstream: Flow<T>,
    initialDelay: Duration,
    maxDelay: Duration,
    resetAfter: Duration,
    onError: (FlowCollector<T>, Throwable, Duration) -> Unit,
): Flow<T> = flow {
    var retryDelay = initialDelay
    var started = TimeSource.Monotonic.markNow()
    // onStart runs on every re-collection, so started always marks the start of the run that just
    // failed.
    val retried = upstream
        .onStart { started = TimeSource.Monotonic.markNow() }
        .retryWhen { cause, _ ->
            if (started.elapsedNow() >= resetAfter) retryDelay = initialDelay
            onError(this, cause, retryDelay)
            delay(retryDelay)
            retryDelay = minOf(retryDelay * 2, maxDelay)
            true
        }
    emitAll(retried)
}
