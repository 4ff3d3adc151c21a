/*
 * Checks discovery over loopback UDP. BroadcastDiscovery sends the announcement to the test's
 * socket, and BroadcastListener reads it through a BroadcastScanner until it reports a non-empty
 * list. A closed socket must end the search with ServerSearchException. The other tests map an
 * announcement to PeerDeviceInfo and client info, pick a PeerConnection by its ConnectionConfig
 * with DeviceFinder, and read a connection's identity.
 */
package unnamed

import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import unnamed.RemoteConnection.Companion.getRemoteDeviceId
import unnamed.RemoteConnection.Companion.getRemoteDeviceInfo
import unnamed.RemoteConnection.Companion.getRemoteDeviceName

class DiscoveryTest {
    /**
     * "play" is listed twice; the mapped PeerDeviceInfo holds it once, as a set.
     */
    private val announcement = DeviceAnnouncement("id-1", "key-1", 7, AndroidTvPlatform, "player", listOf("play", "play"))

    @Test
    fun listenerFindsWhatDiscoveryAnnounces(): Unit = runBlocking {
        // With a 200 ms timeout, a receive that gets nothing throws SocketTimeoutException instead
        // of blocking forever.
        val socket = DatagramSocket(InetSocketAddress("127.0.0.1", 0)).apply { soTimeout = 200 }
        val dispatchers = DefaultDispatcherProvider()
        val settings = Settings("127.0.0.1", socket.localPort)
        // Discovery sends to the host and port in settings, which is the socket created above.
        val discovery = BroadcastDiscovery(Codec(), settings, NetworkState(announcement), dispatchers, FlowHub())
        val announcing = launch(Dispatchers.Default) { discovery.run() }
        val scanner = BroadcastScanner(Codec(), dispatchers, Throttle(1.minutes, AppClock.system))
        val found = withTimeout(10_000) {
            // first stops collecting, and so stops listening, at the first non-empty list.
            flow { BroadcastListener(scanner, socket).listen(this) }.first { (it as List<*>).isNotEmpty() }
        }
        // The announcer is stopped before the socket is closed below.
        announcing.cancelAndJoin()
        assertEquals(listOf(announcement), found)

        // A read failing before anything was found ends the search with an error.
        socket.close()
        assertThrows<ServerSearchException> {
            runBlocking { BroadcastListener(scanner, socket).listen(FlowCollector {}) }
        }
    }

    @Test
    fun finderPicksPeerAndIdentityIsRead(): Unit = runBlocking {
        val device = DeviceInfoSource(flowOf(announcement)).first()
        val info = ClientInfoSource(flowOf(announcement)).first()
        val current = PeerConnection(ConnectionConfig("127.0.0.1", 1), RemoteIdentity("dev-1", device, info), false, this)
        val legacy = PeerConnection(ConnectionConfig("127.0.0.1", 2), RemoteIdentity(null, device, info), true, this)
        val picked = mutableListOf<RemoteConnection?>()
        // Only the legacy connection is on port 2, so it is picked. No connection is on port 3, so
        // the second finder passes on null.
        DeviceFinder({ picked += it }, ConnectionConfig("127.0.0.1", 2)).emit(listOf(current, legacy))
        DeviceFinder({ picked += it }, ConnectionConfig("127.0.0.1", 3)).emit(listOf(current, legacy))
        assertEquals(listOf(legacy, null), picked)
        assertEquals("dev-1", current.getRemoteDeviceId())
        assertEquals("player", legacy.getRemoteDeviceName())
        assertSame(info, current.getRemoteDeviceInfo())
        // The legacy identity has a null id, so asking for its id fails with
        // IllegalStateException.
        assertThrows<IllegalStateException> { runBlocking { legacy.getRemoteDeviceId() } }
    }

    @Test
    fun announcementMapsToPeerAndClientInfo(): Unit = runBlocking {
        // The announcement's number 7 appears twice as "7", the id becomes the MasterId, and the
        // key fills both the first field and the descriptor.
        val expected = PeerDeviceInfo(
            "key-1", "7", "7", PlatformType.ANDROID_TV, "player",
            DeviceDescriptor("key-1", false), setOf("play"), MasterId("id-1"),
        )
        assertEquals(expected, DeviceInfoSource(flowOf(announcement)).first())
        val descriptor = ClientInfoSource(flowOf(announcement)).first().protocolSet.protocolDescriptor
        assertEquals("key-1", descriptor.key)
        // The descriptor takes the announcement's key and reports it as not supported.
        assertFalse(descriptor.supported)
    }
}
