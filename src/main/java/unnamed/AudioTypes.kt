package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds

/** [length] bytes of [bytes] from [offset]; [usesWholeArray] when that range is the whole array. */
class ReadResult(val bytes: ByteArray, val offset: Int, val length: Int, val usesWholeArray: Boolean)

/** Where received audio messages go. */
fun interface MessageChannel {
    suspend fun send(result: ReadResult)
}

typealias AudioHandler = MessageChannel

/**
 * durationOf multiplies in Long before dividing and drops any fraction of a microsecond. At 48,000
 * Hz, 2 channels and 16 bits, 192,000 bytes last exactly one second.
 */
data class AudioFormat(val sampleRate: Int, val channelCount: Int, val bitsPerSample: Int) {
    /** How long [bytes] of audio in this format play. */
    fun durationOf(bytes: Long): Duration =
        (bytes * 1_000_000 / (sampleRate.toLong() * channelCount * (bitsPerSample / 8))).microseconds
}

/** How often the native queue is polled, and how much audio it holds before and while playing. */
data class QueueTiming(val pollInterval: Duration, val startLatency: Duration, val maxLatency: Duration)

/** The audio output's configuration: format, native buffer size and queue bounds. */
class StreamConfig(val format: AudioFormat, val bufferSizeBytes: Int, val timing: QueueTiming) {
    fun initialQueueSize(): Int = buffersFor(timing.startLatency)

    fun maxQueueSize(): Int = buffersFor(timing.maxLatency)

    /**
     * Rounds up so the queue covers at least the asked latency. With 1,920-byte buffers in that
     * format (10 ms each), 45 ms needs 5 buffers.
     */
    private fun buffersFor(length: Duration): Int =
        ceil(length / format.durationOf(bufferSizeBytes.toLong())).toInt()
}

enum class DeviceDirection { Capture, Render }

fun String.toDeviceName(): DeviceName = DeviceName(this)

/** The source the devices of one [driver] were listed from. */
class DeviceListener(val driver: JniAudioApi)

/** A local audio device in one direction. */
data class DeviceInfo(
    val index: Int,
    val id: Int,
    val name: DeviceName,
    val direction: DeviceDirection,
    val isDefault: Boolean,
    val preferredSampleRate: Int,
    val supportedSampleRates: List<Int>,
    val maxChannels: Int,
    val listener: DeviceListener,
) {
    val driver: JniAudioApi get() = listener.driver

    /** The device id as the capture backend takes it. */
    fun id(): String = id.toString()
}

/** The session an output stream plays for. */
data class SessionHandle(val sessionId: String)

data class StreamStats(
    val queueLength: Duration,
    val queueBytes: Long,
    val maxQueueLength: Duration,
    val maxQueueBytes: Long,
    val discardedBytes: Long,
    val discardedLength: Duration,
)

interface AudioStream : AutoCloseable {
    fun writeAudio(result: ReadResult)

    fun currentStats(): StreamStats
}

interface StreamRunner {
    suspend fun awaitStreamEnd()
}

object OutputTimings {
    val checkInterval = 100.milliseconds
}

sealed interface AudioStreamError

data object OutputStopped : AudioStreamError

data object NativeLibraryMissing : AudioStreamError

data class RtAudioFailure(val reason: String) : AudioStreamError

/**
 * The message is the reason's toString, such as OutputStopped, or RtAudioFailure(reason=no device)
 * for a reason of "no device".
 */
class AudioStreamException(val reason: AudioStreamError) : Exception(reason.toString())
