/*
 * Plays audio through a native output stream. runStream opens the device with sizes taken from the
 * config and then polls until the stream stops, and awaitStreamEnd runs that loop until it throws
 * or is cancelled. writeAudio and currentStats touch the native queue only while the guard's
 * counter is even. Failures become AudioStreamException reasons, and the guard and device stream
 * are released when the loop ends.
 */
package unnamed

import com.azefsw.audioconnect.common.JniAudioOutputStats
import com.azefsw.audioconnect.rtaudio.NativeLoadException
import com.azefsw.audioconnect.rtaudio.RtAudioException
import com.azefsw.audioconnect.rtaudio.StreamNotRunningException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal class AudioOutputStream(
  private val config: StreamConfig,
  private val device: DeviceInfo,
  private val sessionHandle: SessionHandle
) : AudioStream, StreamRunner {
  private val nativeStream = NativeStream(device.driver)

  /**
   * Hands the bytes in the result's used range to the native queue; when the counter is odd or the
   * queue is null, the data is dropped.
   */
  override fun writeAudio(result: ReadResult) {
    // If the entire array is used, skip the copy; otherwise copy only the used range.
    val data =
      if (result.usesWholeArray) {
        result.bytes
      } else {
        result.bytes.copyOfRange(result.offset, result.offset + result.length)
      }
    val guard = nativeStream.accessGuard
    // The native queue is only touched while the guard counter is even.
    val count = guard.state.addAndGet(2)
    try {
      if (count % 2 == 0) {
        nativeStream.queue?.enqueue(data)
      }
    } finally {
      guard.state.addAndGet(-2)
    }
  }

  override suspend fun awaitStreamEnd() {
    coroutineScope {
      runStream()
    }
  }

  private suspend fun runStream(): Nothing {
    try {
      nativeStream.open(
        deviceId = device.id,
        sampleRateHz = config.format.sampleRate,
        channelCount = config.format.channelCount,
        format = NativeStream.formatForBits(config.format.bitsPerSample),
        bufferSizeFrames = config.bufferSizeBytes / (config.format.bitsPerSample / 8 * config.format.channelCount),
        bufferSizeBytes = config.bufferSizeBytes,
        initialQueueSize = config.initialQueueSize(),
        maxQueueSize = config.maxQueueSize(),
        pollIntervalMs = config.timing.pollInterval.inWholeMilliseconds.toInt()
      )
      // There is no normal exit, hence the Nothing return type: the loop ends only by throwing
      // OutputStopped or by cancellation at delay.
      while (true) {
        if (!nativeStream.isRunning()) {
          throw AudioStreamException(OutputStopped)
        }
        // delay() is a suspension point, so cancellation is observed here.
        delay(OutputTimings.checkInterval)
      }
    } catch (e: NativeLoadException) {
      Log.instance.backend.logger.error("Failed to load native library", e)
      throw AudioStreamException(NativeLibraryMissing)
    } catch (e: RtAudioException) {
      Log.instance.backend.logger.error("RtAudio failed", e)
      throw AudioStreamException(RtAudioFailure(e.reason))
    } catch (e: StreamNotRunningException) {
      Log.instance.backend.logger.error("RtAudio stream not running", e)
      throw AudioStreamException(OutputStopped)
    } finally {
      // Release the native resources once the stream stops for any reason.
      nativeStream.accessGuard.closeAndWait()
      nativeStream.device.closeStream()
    }
  }

  override fun currentStats(): StreamStats {
    val guard = nativeStream.accessGuard
    val count = guard.state.addAndGet(2)
    val stats: JniAudioOutputStats? = try {
      if (count % 2 == 0) {
        nativeStream.queue?.getStats()
      } else {
        null
      }
    } finally {
      guard.state.addAndGet(-2)
    }
    // The native stats are buffer counts, turned into bytes by multiplying by the buffer size: 3
    // queued buffers of 4096 bytes give 12288 bytes. With no stats, every value is zero.
    val queueSize = stats?.queueSize ?: 0L
    val queueBytes = config.bufferSizeBytes * queueSize
    val queueLength = config.format.durationOf(queueBytes)
    val maxQueueSize = stats?.maxQueueSize ?: 0L
    val maxQueueBytes = config.bufferSizeBytes * maxQueueSize
    val maxQueueLength = config.format.durationOf(maxQueueBytes)
    val discardedBufferCount = stats?.discardedBufferCount ?: 0L
    val discardedBytes = config.bufferSizeBytes * discardedBufferCount
    val discardedLength = config.format.durationOf(discardedBytes)
    return StreamStats(
      queueLength,
      queueBytes,
      maxQueueLength,
      maxQueueBytes,
      discardedBytes,
      discardedLength
    )
  }

  override fun close() {
  }
}
