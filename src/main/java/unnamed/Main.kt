package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import com.azefsw.audioconnect.rtaudio.JniAudioDevice
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Starts the player side, or with a first argument `server` the server side.
 *
 * Player arguments (all optional): audio port (default 45455), broadcast address (default 127.0.0.1),
 * broadcast port (default 45454).
 * Server arguments after `server` (all optional): message port (default 45456), capture audio port
 * (default 45457), broadcast address (default 127.0.0.1), broadcast port (default 45454).
 */
fun main(args: Array<String>) = runBlocking<Unit> {
    // Any other first argument is read as the player's audio port, so a word there throws
    // NumberFormatException.
    if (args.firstOrNull() == "server") startServer(args.drop(1)) else startPlayer(args.toList())
}

/**
 * The default broadcast address, and the host every socket here binds or connects to.
 */
private const val HOST = "127.0.0.1"

/** The local audio devices of the native layer, a capture and/or a render entry each. */
private fun localDevices(): List<DeviceInfo> {
    val driver = JniAudioApi.StandIn
    return JniAudioDevice.probe(driver).flatMapIndexed { index, device ->
        sequence { with(DeviceInfoCollector(device, index, DeviceListener(driver))) { emitDeviceInfo() } }.toList()
    }
}

/**
 * The player: finds servers on the LAN, accepts audio connections on the audio port and plays what
 * arrives on the default output device, printing each frame and the queue's stats.
 */
private fun CoroutineScope.startPlayer(args: List<String>) {
    val audioPort = args.getOrNull(0)?.toInt() ?: 45_455
    val settings = Settings(args.getOrNull(1) ?: HOST, args.getOrNull(2)?.toInt() ?: 45_454)
    val dispatchers = DefaultDispatcherProvider()

    val discoverySocket = DatagramSocket(InetSocketAddress(settings.broadcastAddress, settings.broadcastPort))
    // Each receive on this socket gives up after one second with a SocketTimeoutException.
    discoverySocket.soTimeout = 1_000
    val scanner = BroadcastScanner(Codec(), dispatchers, Throttle(1.minutes, AppClock.system))
    launch {
        try {
            BroadcastListener(scanner, discoverySocket).listen { println("Servers found: $it") }
        } catch (e: ServerSearchException) {
            println("The server search failed: ${e.cause}")
        }
    }

    // Throws NoSuchElementException when no default render device exists.
    val output = localDevices().first { it.direction == DeviceDirection.Render && it.isDefault }
    val config = StreamConfig(AudioFormat(48_000, 2, 16), 4096, QueueTiming(10.milliseconds, 100.milliseconds, 500.milliseconds))
    val stream = AudioOutputStream(config, output, SessionHandle("main"))
    // Runs on the IO dispatcher, off the single runBlocking thread that the discovery listener
    // runs on.
    launch(dispatchers.io) { stream.awaitStreamEnd() }

    // Bound to loopback, so only local clients can connect; up to 50 waiting connections queue.
    val serverSocket = ServerSocket(audioPort, 50, InetAddress.getByName(HOST))
    println("Playing on ${output.name.value}; send audio to $HOST:$audioPort")
    // Counts frames over all connections and is never reset.
    var frames = 0
    val acceptor = AudioSocketAcceptor(SocketReceiver(dispatchers), serverSocket) { result ->
        stream.writeAudio(result)
        frames++
        println("Received frame $frames: ${result.length} bytes; ${stream.currentStats()}")
    }
    launch(dispatchers.io) {
        // One connection at a time; the next is accepted once the client goes away.
        while (true) {
            // Only an IOException is caught here; any other exception ends the loop and fails the
            // runBlocking scope.
            try {
                acceptor.accept()
            } catch (e: IOException) {
                println("Audio connection ended (${e.message}) after $frames frames; ${stream.currentStats()}")
            }
        }
    }
}

/**
 * The server: on Start runs the IPC service for the capture backend, the announcement on the LAN and
 * one capture on the default capture device, printing each frame's size and the capturing state. The
 * capture backend stand-in runs beside it, as the process it stands for.
 */
private fun CoroutineScope.startServer(args: List<String>) {
    val messagePort = args.getOrNull(0)?.toInt() ?: 45_456
    val audioPort = args.getOrNull(1)?.toInt() ?: 45_457
    val settings = Settings(args.getOrNull(2) ?: HOST, args.getOrNull(3)?.toInt() ?: 45_454)
    val dispatchers = DefaultDispatcherProvider()

    val sink = EventSink()
    val backend = CaptureBackend()
    val node = IpcNetworkNode(SocketOpener(HOST, messagePort, dispatchers), SocketStreamHandler(sink, backend, dispatchers), dispatchers)
    val announcement = ServerAnnouncement(
        "server-$messagePort", "capture:$audioPort", 1, LinuxPlatform, "Audio server", listOf("audio-capture")
    )
    val discovery = BroadcastDiscovery(Codec(), settings, NetworkState(announcement), dispatchers, FlowHub())
    val hub = FlowHub()
    val controller = CaptureController(
        hub, backend, sink, ConfigStore(1), SocketReceiver(dispatchers), SocketOpener(HOST, audioPort, dispatchers), dispatchers
    )
    // Throws NoSuchElementException when no default capture device exists.
    val input = localDevices().first { it.direction == DeviceDirection.Capture && it.isDefault }

    val events = ServerEvents()
    launch { controller.capturingFlow().collect { println("Capturing: $it") } }
    // The capture's audio socket is closed when its scope ends.
    val capture: suspend () -> Unit = {
        coroutineScope {
            try {
                controller.startCapture(false, true, AudioFormat(48_000, 2, 16), AudioSession(input))
                    .collect { println("Captured frame: ${it.length} bytes") }
            } catch (e: IOException) {
                println("Capture ended (${e.message})")
            } catch (e: ResultException) {
                println("Capture refused: ${e.captureError}")
            }
        }
    }
    launch {
        ServerStartCoroutine(ServerStartController(events, this, { node.serve() }, { discovery.run() }, capture)).start()
    }
    // Posted before the start coroutine runs, because launch only schedules it on this runBlocking
    // thread.
    events.post(ServerEvent.Start)
    println("Server started; message port $HOST:$messagePort, capture audio port $HOST:$audioPort, capturing from ${input.name.value}")

    // The capture backend is a process of its own; each run serves one request over one connection.
    thread(isDaemon = true, name = "capture-backend") {
        // A daemon thread does not on its own keep the JVM running.
        while (true) CaptureBackendProcess(HOST, messagePort, audioPort, 100).run()
    }
}
