/*
 * Turns a session descriptor and timing spec into a session config, reading one timestamp from the
 * timing backend for the wall clock and translating codec and mode by enum ordinal.
 */
package unnamed

public final class StreamConfigFactory(private val backend: TimingBackend) {
    public suspend fun buildSession(sessionDesc: SessionDescriptor, timer: TimingSpec): SessionConfig {
        val isPcm: Boolean = sessionDesc.codec == AudioCodec.Pcm
        val sample: TimestampSample = fetchTimestamp()
        val wallClock: WallClock = WallClock(sample.elapsed.toMillis().toInt(), isPcm)
        val timing: SessionTiming = SessionTiming(timer.start, timer.period, timer.timeout)
        // Ordinal 0 maps to Opus and 1 to Pcm, others throw, so reordering the descriptor's codec
        // constants changes the result; mode below follows the same rule.
        val codec: StreamCodec = when (sessionDesc.codec.ordinal) {
            0 -> StreamCodec.Opus
            1 -> StreamCodec.Pcm
            else -> throw NoWhenBranchMatchedException()
        }
        val sampleRate: Int = sessionDesc.sampleRate
        val channelCount: Int = sessionDesc.channelCount
        val frameSize: Int = sessionDesc.frameSize.value
        val mode: StreamMode = when (sessionDesc.mode.ordinal) {
            0 -> StreamMode.VoIP
            1 -> StreamMode.Audio
            else -> throw NoWhenBranchMatchedException()
        }
        return SessionConfig(wallClock, timing, StreamProfile(codec, sampleRate, channelCount, frameSize, mode))
    }

    public suspend fun fetchTimestamp(): TimestampSample {
        // Takes only the backend's first emission and casts it to TimeSpan.
        val elapsed = StreamOps.first(backend.observe(TimingProbeBlock(null))) as TimeSpan
        return TimestampSample(elapsed)
    }

}
