package unnamed

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketTimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationException

/** A server is announced the same way any device announces itself. */
typealias ServerAnnouncement = DeviceAnnouncement

/** Owns the server search: how announcements are decoded, where reads run, and how often failures are logged. */
class BroadcastScanner(
    val codec: Codec,
    val dispatcher: DispatcherProvider,
    val errorThrottle: Throttle,
)

/** The search failed before any server was found. */
class ServerSearchException(cause: Throwable) : Exception("The server search failed", cause)

/** Reading the discovery socket failed other than by I/O. */
class DiscoveryReadException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The servers heard from lately, by id; [refresh] drops those not heard from within [maxAge]. */
class ServerRegistry(
    private val clock: AppClock = AppClock.system,
    private val maxAge: Duration = 10.seconds,
) {
    /**
     * Keeps the order ids were first added; adding a known id again replaces its value in place.
     */
    private val entries = LinkedHashMap<String, ServerAnnouncement>()
    private val lastSeen = HashMap<String, Long>()

    /**
     * A live view, not a copy: add and refresh change what it holds.
     */
    val servers: Map<String, ServerAnnouncement> get() = entries

    fun add(server: ServerAnnouncement) {
        entries[server.id] = server
        // Each new announcement from an id renews its time.
        lastSeen[server.id] = clock.nowMillis()
    }

    fun refresh() {
        val now = clock.nowMillis()
        // Stale from exactly maxAge on. For example with maxAge 10 s, an id last seen at 1000 ms
        // is dropped at 11000 ms.
        val stale = lastSeen.filterValues { now - it >= maxAge.inWholeMilliseconds }.keys
        // Removing keys through the key view also removes their entries.
        entries.keys.removeAll(stale)
        lastSeen.keys.removeAll(stale)
    }
}

/**
 * Reads one packet: the announcement it holds, or null when the socket's timeout passed first or the
 * packet is not an announcement.
 */
internal class PacketReadBlock(
    private val owner: BroadcastScanner,
    private val socket: DatagramSocket,
) : suspend (CoroutineScope) -> ServerAnnouncement? {
    override suspend fun invoke(scope: CoroutineScope): ServerAnnouncement? {
        // 65,536 bytes is more than the largest UDP payload, so any datagram fits.
        val packet = DatagramPacket(ByteArray(65_536), 65_536)
        try {
            // Blocks the thread until a packet arrives or the socket's timeout passes. Any other
            // IOException propagates.
            socket.receive(packet)
        } catch (e: SocketTimeoutException) {
            return null
        }
        return try {
            // Only the received length is decoded, not the rest of the buffer.
            owner.codec.decode(DeviceAnnouncement.serializer(), packet.data.copyOf(packet.length))
        } catch (e: SerializationException) {
            // A packet that is not an announcement is skipped, not treated as an error.
            null
        }
    }
}
