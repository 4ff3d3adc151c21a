package unnamed

import com.azefsw.audioconnect.common.JniAudioQueue
import com.azefsw.audioconnect.rtaudio.JniAudioApi
import com.azefsw.audioconnect.rtaudio.JniAudioStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * Guards a native resource: each user adds 2 to [state] while inside and touches the resource only
 * if the count it got is even; [closeAndWait] makes it odd for good and waits for users to leave.
 */
class AccessGuard {
    val state = AtomicInteger(0)

    fun closeAndWait() {
        // From here the count stays odd, so users arriving later keep off the resource.
        state.incrementAndGet()
        // Users inside hold 2 each, so the count is 1 only once all have left: two inside makes 4,
        // closing makes 5, then 3, then 1.
        while (state.get() != 1) Thread.onSpinWait()
    }
}

/** The native output stream of one driver and the queue it plays once opened. */
class NativeStream(driver: JniAudioApi) {
    val accessGuard = AccessGuard()
    val device = JniAudioStream(driver)

    /**
     * Volatile so that a queue set by open is seen by threads that read it afterwards.
     */
    @Volatile
    var queue: JniAudioQueue? = null
        private set

    fun open(
        deviceId: Int,
        sampleRateHz: Int,
        channelCount: Int,
        format: Int,
        bufferSizeFrames: Int,
        bufferSizeBytes: Int,
        initialQueueSize: Int,
        maxQueueSize: Int,
        pollIntervalMs: Int,
    ) {
        queue = device.openStream(
            deviceId, sampleRateHz, channelCount, format, bufferSizeFrames, bufferSizeBytes,
            initialQueueSize, maxQueueSize, pollIntervalMs
        )
    }

    fun isRunning(): Boolean = device.isStreamRunning()

    companion object {
        /** The native sample-format flag of signed integer samples of [bits] bits; 0 (no flag) for other sizes. */
        fun formatForBits(bits: Int): Int = when (bits) {
            8 -> 0x1
            16 -> 0x2
            24 -> 0x4
            32 -> 0x8
            else -> 0
        }
    }
}
