// Stand-in for the native audio device layer (the JNI binding to the audio I/O library): the device
// list of a driver, the output stream it opens, and the errors it throws. No sound is made; the
// stream plays its queue at the configured rate so the queue counts behave as on a device.
package com.azefsw.audioconnect.rtaudio

import com.azefsw.audioconnect.common.JniAudioQueue
import java.util.concurrent.locks.LockSupport
import kotlin.concurrent.thread

/** The audio drivers (host APIs) of the native layer. */
enum class JniAudioApi { StandIn }

class JniAudioDevice(
    val id: Int,
    val name: String,
    val inputChannels: Long,
    val outputChannels: Long,
    val isDefaultInput: Boolean,
    val isDefaultOutput: Boolean,
    val preferredSampleRate: Long,
    val sampleRates: LongArray,
) {
    companion object {
        /** The devices [api] offers: one output and one input device. */
        fun probe(api: JniAudioApi): List<JniAudioDevice> = listOf(
            JniAudioDevice(0, "Stand-in output", 0, 2, false, true, 48000, longArrayOf(44100, 48000)),
            JniAudioDevice(1, "Stand-in input", 2, 0, true, false, 48000, longArrayOf(44100, 48000)),
        )
    }
}

/** The sample-format flags the native layer takes: signed integers of 1, 2, 3 and 4 bytes. */
val nativeSampleFormats = listOf(0x1, 0x2, 0x4, 0x8)

class NativeLoadException(message: String) : Exception(message)

class RtAudioException(val reason: String) : Exception(reason)

class StreamNotRunningException(message: String) : Exception(message)

/** One output stream of [api]: plays a [JniAudioQueue] until closed. */
class JniAudioStream(private val api: JniAudioApi) {
    @Volatile
    private var running = false
    private var player: Thread? = null

    fun openStream(
        deviceId: Int,
        sampleRate: Int,
        channelCount: Int,
        format: Int,
        bufferFrames: Int,
        bufferBytes: Int,
        initialQueueSize: Int,
        maxQueueSize: Int,
        pollIntervalMs: Int,
    ): JniAudioQueue {
        JniAudioDevice.probe(api).firstOrNull { it.id == deviceId && it.outputChannels >= channelCount }
            ?: throw RtAudioException("Invalid output device $deviceId for $channelCount channels")
        if (format !in nativeSampleFormats) throw RtAudioException("Unsupported sample format $format")
        val queue = JniAudioQueue(bufferBytes, initialQueueSize, maxQueueSize)
        val bufferNanos = bufferFrames * 1_000_000_000L / sampleRate
        running = true
        player = thread(isDaemon = true, name = "audio-output-$deviceId") {
            // Every poll, the buffers whose play time has passed are taken from the queue.
            val start = System.nanoTime()
            var played = 0L
            while (running) {
                LockSupport.parkNanos(pollIntervalMs * 1_000_000L)
                val due = (System.nanoTime() - start) / bufferNanos
                while (played < due) {
                    queue.play()
                    played++
                }
            }
        }
        return queue
    }

    fun isStreamRunning(): Boolean = running

    fun closeStream() {
        running = false
        player?.join()
        player = null
    }
}
