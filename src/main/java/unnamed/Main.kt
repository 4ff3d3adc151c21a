package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import com.azefsw.audioconnect.rtaudio.JniAudioDevice
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Starts the player side: announces itself on the LAN, accepts audio connections on the audio port
 * and plays what arrives on the default output device, printing each frame and the queue's stats.
 *
 * Arguments (all optional): audio port (default 45455), broadcast address (default 127.0.0.1),
 * broadcast port (default 45454).
 */
fun main(args: Array<String>) = runBlocking<Unit> {
    val audioPort = args.getOrNull(0)?.toInt() ?: 45_455
    val settings = Settings(args.getOrNull(1) ?: "127.0.0.1", args.getOrNull(2)?.toInt() ?: 45_454)
    val dispatchers = DefaultDispatcherProvider()

    val announcement = DeviceAnnouncement(
        "player-$audioPort", "audio:$audioPort", 1, LinuxPlatform, "Audio player", listOf("audio-output")
    )
    val discovery = BroadcastDiscovery(Codec(), settings, NetworkState(announcement), dispatchers, FlowHub())
    launch { discovery.run() }

    val driver = JniAudioApi.StandIn
    val devices = JniAudioDevice.probe(driver).flatMapIndexed { index, device ->
        sequence { with(DeviceInfoCollector(device, index, DeviceListener(driver))) { emitDeviceInfo() } }.toList()
    }
    val output = devices.first { it.direction == DeviceDirection.Render && it.isDefault }
    val config = StreamConfig(AudioFormat(48_000, 2, 16), 4096, QueueTiming(10.milliseconds, 100.milliseconds, 500.milliseconds))
    val stream = AudioOutputStream(config, output, SessionHandle("main"))
    launch(dispatchers.io) { stream.awaitStreamEnd() }

    val serverSocket = ServerSocket(audioPort, 50, InetAddress.getByName("127.0.0.1"))
    println("Playing on ${output.name}; send audio to 127.0.0.1:$audioPort")
    var frames = 0
    val acceptor = AudioSocketAcceptor(SocketReceiver(dispatchers), serverSocket) { result ->
        stream.writeAudio(result)
        frames++
        println("Received frame $frames: ${result.length} bytes; ${stream.currentStats()}")
    }
    launch(dispatchers.io) {
        // One connection at a time; the next is accepted once the client goes away.
        while (true) {
            try {
                acceptor.accept()
            } catch (e: IOException) {
                println("Audio connection ended (${e.message}) after $frames frames; ${stream.currentStats()}")
            }
        }
    }
}
