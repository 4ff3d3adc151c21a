// Stand-in for the native output queue of the audio device layer (JNI) and the statistics it
// reports: it cuts written bytes into buffers, holds at most maxQueueSize of them, discards the rest
// and starts giving buffers to the device once initialQueueSize are queued.
package com.azefsw.audioconnect.common

class JniAudioOutputStats(val queueSize: Long, val maxQueueSize: Long, val discardedBufferCount: Long)

class JniAudioQueue(
    private val bufferBytes: Int,
    private val initialQueueSize: Int,
    private val maxQueueSize: Int,
) {
    private val buffers = ArrayDeque<ByteArray>()
    private var partial = ByteArray(bufferBytes)
    private var partialSize = 0
    private var discarded = 0L
    private var playing = false

    @Synchronized
    fun enqueue(data: ByteArray) {
        var offset = 0
        while (offset < data.size) {
            val n = minOf(bufferBytes - partialSize, data.size - offset)
            data.copyInto(partial, partialSize, offset, offset + n)
            partialSize += n
            offset += n
            if (partialSize == bufferBytes) {
                if (buffers.size < maxQueueSize) buffers.addLast(partial) else discarded++
                partial = ByteArray(bufferBytes)
                partialSize = 0
            }
        }
    }

    /** Takes the next buffer for the device; after running dry it waits for the initial fill again. */
    @Synchronized
    fun play(): ByteArray? {
        if (!playing && buffers.size < initialQueueSize) return null
        playing = buffers.size > 1
        return buffers.removeFirstOrNull()
    }

    @Synchronized
    fun getStats(): JniAudioOutputStats =
        JniAudioOutputStats(buffers.size.toLong(), maxQueueSize.toLong(), discarded)
}
