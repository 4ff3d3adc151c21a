package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

enum class AudioCodec { Opus, Pcm }

enum class StreamCodec { Opus, Pcm }

/** What a session is tuned for: low-latency voice or music. */
enum class SessionMode { VoIP, Audio }

/**
 * Has the same constants as SessionMode.
 */
enum class StreamMode { VoIP, Audio }

@JvmInline
value class FrameSize(val value: Int)

class SessionDescriptor(
    val codec: AudioCodec,
    val sampleRate: Int,
    val channelCount: Int,
    val frameSize: FrameSize,
    val mode: SessionMode,
)

/**
 * This is java.time.Duration, while SessionTiming uses kotlin.time.Duration.
 */
typealias TimeSpan = java.time.Duration

data class SessionTiming(val start: kotlin.time.Duration, val period: kotlin.time.Duration, val timeout: kotlin.time.Duration)

typealias TimingSpec = SessionTiming

/** The session's clock: [millis] since the timing backend started, and whether the audio is PCM. */
data class WallClock(val millis: Int, val isPcm: Boolean)

data class StreamProfile(
    val codec: StreamCodec,
    val sampleRate: Int,
    val channelCount: Int,
    val frameSize: Int,
    val mode: StreamMode,
)

data class SessionConfig(val wallClock: WallClock, val timing: SessionTiming, val profile: StreamProfile)

class TimestampSample(val elapsed: TimeSpan)

/** What to observe: the elapsed time every [interval], or once when it is null. */
class TimingProbeBlock(val interval: TimeSpan?)

/** Reports the time elapsed since [startNanos] (a [System.nanoTime] value). */
class TimingBackend(private val startNanos: Long = System.nanoTime()) {
    fun observe(probe: TimingProbeBlock): Flow<Any> = flow {
        // With a null interval the loop body runs exactly once.
        do {
            // nanoTime is monotonic, so the elapsed time never goes backwards when the wall clock
            // is changed.
            emit(TimeSpan.ofNanos(System.nanoTime() - startNanos))
            // The delay comes after the emit, so the first value arrives at once. For example an
            // interval of 500 ms gives values at about 0, 500 and 1000 ms.
            probe.interval?.let { delay(it.toMillis()) }
        } while (probe.interval != null)
    }
}
