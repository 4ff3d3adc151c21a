/*
 * Checks the audio path from device probing to playback. A probed device becomes DeviceInfo
 * entries through DeviceInfoCollector. An AudioOutputStream is opened on one entry and fed by
 * AudioSocketAcceptor from length-prefixed loopback socket frames, and its queue statistics are
 * read afterwards. Other tests cover open failures, mapping a session descriptor to a
 * SessionConfig, StreamCopier copying one channel into two, ChannelReadLoop reading a pipe, and
 * UpstreamCollector wrapping events. The driver and config fields are shared by all tests, and
 * each test builds its own streams and sockets.
 */
package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import com.azefsw.audioconnect.rtaudio.JniAudioDevice
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.Pipe
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class AudioTest {
    /**
     * The same driver object backs both JniAudioDevice.probe and each DeviceListener made in
     * devices().
     */
    private val driver = JniAudioApi.StandIn

    // 4096-byte buffers of 48 kHz 16-bit stereo: playback waits for 47 buffers, the queue holds 5.
    private val config = StreamConfig(AudioFormat(48000, 2, 16), 4096, QueueTiming(5.milliseconds, 1.seconds, 100.milliseconds))

    /**
     * Runs emitDeviceInfo with the collector as receiver inside a sequence builder and turns
     * everything it yields into a list. One device can yield one entry or two, as
     * aDeviceYieldsCaptureThenRenderEntries shows; index is passed through to the collector.
     */
    private fun devices(device: JniAudioDevice, index: Int = 0) =
        sequence { with(DeviceInfoCollector(device, index, DeviceListener(driver))) { emitDeviceInfo() } }.toList()

    /**
     * Appends each readAvailable result to out, reading at most 1000 bytes per call. isClosed is
     * checked before every read, so the loop keeps reading until the channel reports closed.
     */
    private suspend fun ByteChannel.drain(): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1000)
        while (!isClosed()) out.write(buffer, 0, readAvailable(buffer, buffer.size))
        return out.toByteArray()
    }

    @Test
    fun receivedSocketAudioIsQueuedOnTheOutputDevice() = runBlocking<Unit> {
        // Opens the stream on the single entry of the first probed device.
        val output = AudioOutputStream(config, devices(JniAudioDevice.probe(driver)[0]).single(), SessionHandle("s"))
        // awaitStreamEnd runs on Dispatchers.IO so that it does not hold the runBlocking thread,
        // which has to drive the socket exchange below.
        val playing = launch(Dispatchers.IO) { output.awaitStreamEnd() }
        // Polls every 10 ms, for at most 5 s, until the stream reports a nonzero maxQueueBytes, so
        // that the audio sent below reaches a stream that has started. Afterwards the same value
        // is checked to be 5 × 4096.
        withTimeout(5000) { while (output.currentStats().maxQueueBytes == 0L) delay(10) }

        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val acceptor = AudioSocketAcceptor(SocketReceiver(DefaultDispatcherProvider()), server, AudioHandler { output.writeAudio(it) })
            // accept() is expected to end with an IOException once the client closes. assertThrows
            // takes a plain lambda, so the suspending call is wrapped in its own runBlocking and
            // run on IO.
            val received = async(Dispatchers.IO) { assertThrows<IOException> { runBlocking { acceptor.accept() } } }
            Socket(server.inetAddress, server.localPort).use { client ->
                val frames = ByteBuffer.allocate(28012).order(ByteOrder.LITTLE_ENDIAN)
                frames.putInt(6000).put(ByteArray(6000)).putInt(0).putInt(22000).put(ByteArray(22000))
                // The first length arrives in two reads.
                client.getOutputStream().write(frames.array(), 0, 2)
                // The pause makes the receiver see the 2-byte fragment by itself before the other
                // 28010 bytes arrive.
                delay(200)
                client.getOutputStream().write(frames.array(), 2, frames.capacity() - 2)
            }
            // received completes only after the client socket has been closed at the end of its
            // use block.
            withTimeout(5000) { received.await() }
        }
        // 28000 bytes fill 6 buffers: 5 are queued, 1 is discarded.
        val stats = output.currentStats()
        // 28000 audio bytes give 6 whole 4096-byte buffers (24576 bytes) and 3424 bytes left over;
        // the queue holds 5 of those buffers, or 20480 bytes.
        assertEquals(5 * 4096L, stats.queueBytes)
        assertEquals(5 * 4096L, stats.maxQueueBytes)
        assertEquals(4096L, stats.discardedBytes)
        // 4096 bytes of 16-bit stereo are 4096 / (2 × 2) = 1024 frames. At 48000 Hz that is 1024 ×
        // 1000000 / 48000 = 21333 µs after integer division.
        assertEquals(1024 * 1_000_000L / 48000, stats.discardedLength.inWholeMicroseconds)
        // As a child of runBlocking, the playback job would keep the test waiting until
        // awaitStreamEnd returned, so it is cancelled and joined here.
        playing.cancel()
        playing.join()
    }

    @Test
    fun openingADeviceWithoutOutputChannelsOrA12BitFormatIsAnRtAudioFailure() {
        // The first two probed devices each yield exactly one entry; they are named output and
        // input in that order.
        val (output, input) = JniAudioDevice.probe(driver).map { devices(it).single() }
        val twelveBits = StreamConfig(AudioFormat(48000, 2, 12), 4096, config.timing)
        // The standard config on the input-only entry must fail with a reason containing "device".
        // The 12-bit config on the output entry must fail with one containing "format".
        for ((streamConfig, device, reason) in listOf(Triple(config, input, "device"), Triple(twelveBits, output, "format"))) {
            val e = assertThrows<AudioStreamException> {
                runBlocking { AudioOutputStream(streamConfig, device, SessionHandle("s")).awaitStreamEnd() }
            }
            // The failure's text is the assertion message, so a mismatch shows which reason was
            // given.
            assertTrue((e.reason as RtAudioFailure).reason.contains(reason), "${e.reason}")
        }
    }

    @Test
    fun aDeviceYieldsCaptureThenRenderEntries() {
        // A device with 1 input and 2 output channels, passed with index 3, yields a capture entry
        // with 1 channel that is default and a render entry with 2 channels that is not.
        val entries = devices(JniAudioDevice(7, "Both", 1, 2, true, false, 44100, longArrayOf(44100)), 3)
        assertEquals(listOf(DeviceDirection.Capture, DeviceDirection.Render), entries.map { it.direction })
        assertEquals(listOf(1, 2), entries.map { it.maxChannels })
        assertEquals(listOf(true, false), entries.map { it.isDefault })
    }

    @Test
    fun sessionConfigMapsCodecModeAndClock() = runBlocking<Unit> {
        val timing = SessionTiming(1.seconds, 20.milliseconds, 5.seconds)
        // The TimingBackend is given a starting point 3 s in the past, so wallClock.millis must be
        // at least 3000. The 60000 upper bound leaves room for a slow run.
        val session = StreamConfigFactory(TimingBackend(System.nanoTime() - 3_000_000_000))
            .buildSession(SessionDescriptor(AudioCodec.Pcm, 48000, 2, FrameSize(960), SessionMode.VoIP), timing)
        // The expected value reuses session.wallClock, so this equality checks only how codec,
        // rate, channels, frame size and mode are mapped into StreamProfile.
        assertEquals(SessionConfig(session.wallClock, timing, StreamProfile(StreamCodec.Pcm, 48000, 2, 960, StreamMode.VoIP)), session)
        assertTrue(session.wallClock.isPcm && session.wallClock.millis in 3000..60000)
    }

    @Test
    fun copierFeedsBothEndpointsAndCancelsThemOnFailure() = runBlocking<Unit> {
        // 10000 bytes that cycle through all 256 byte values, so any reordering or loss shows up
        // in the comparison.
        val data = ByteArray(10000) { it.toByte() }
        val source = ByteChannel().apply { write(data, 0, data.size); close() }
        val (a, b) = ByteChannel() to ByteChannel()
        // coroutineScope returns only after every coroutine that copy launches in it has finished.
        // That is why a and b can be drained right away.
        coroutineScope { StreamCopier(source, a, b).copy(this) }
        assertArrayEquals(data, a.drain())
        assertArrayEquals(data, b.drain())

        val error = IOException("broken")
        val (c, d) = ByteChannel() to ByteChannel()
        // A source closed with a cause must pass that same exception instance on as the close
        // cause of both destinations.
        coroutineScope { StreamCopier(ByteChannel().apply { close(error) }, c, d).copy(this) }
        assertSame(error, c.closedCause())
        assertSame(error, d.closedCause())
    }

    @Test
    fun readLoopReadsAChannelIntoItsState() = runBlocking<Unit> {
        // A Pipe gives ReadChannel a real NIO source channel, fed from the sink end in the same
        // thread.
        val pipe = Pipe.open()
        val channel = ReadChannel(pipe.source())
        pipe.sink().write(ByteBuffer.wrap(byteArrayOf(1, 2, 3)))
        // Closing the sink ends the source's stream, which is what lets run() return.
        pipe.sink().close()
        ChannelReadLoop(ByteBufferPool(), channel).run()
        assertArrayEquals(byteArrayOf(1, 2, 3), channel.state.drain())
        // A normal end of stream closes the state channel without a cause.
        assertEquals(null, channel.state.closedCause())
    }

    @Test
    fun upstreamCollectorWrapsAudioEvents() = runBlocking<Unit> {
        val event = object : AudioEvent {}
        val got = mutableListOf<Any?>()
        // The collected value must be an EventWrapper that holds the very same event instance.
        UpstreamCollector(FlowCollector<Any?> { got += it }).emit(event)
        assertSame(event, (got.single() as EventWrapper).event)
    }
}
