// Stands in for the capture backend process: it connects to the program's IPC port, answers a
// StartRequest with a success ErrorMessage, then connects to the audio port and sends
// little-endian length-prefixed frames of a generated tone in the requested format.
package unnamed

import java.io.IOException
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import unnamed.ipc.Empty
import unnamed.ipc.ErrorMessage
import unnamed.ipc.IncomingMessage
import unnamed.ipc.StartRequest

class CaptureBackendProcess(
    private val host: String,
    private val ipcPort: Int,
    private val audioPort: Int,
    private val frames: Int,
) {
    /** Serves one start request; returns the request it served, or null if none came. */
    fun run(): StartRequest? = connect(ipcPort).use { ipc ->
        val request = StartRequest.parseDelimitedFrom(ipc.getInputStream()) ?: return null
        IncomingMessage.newBuilder()
            .setErrorMessage(ErrorMessage.newBuilder().setSuccess(Empty.getDefaultInstance()))
            .build()
            .writeDelimitedTo(ipc.getOutputStream())
        val audio = request.streamConfig.audioConfig
        // Flags 0x1, 0x2, 0x4, 0x8 are 1 to 4 bytes per sample.
        val sampleBytes = Integer.numberOfTrailingZeros(audio.deviceEnum) + 1
        val samplesPerFrame = audio.sampleRate / 100
        connect(audioPort).use { socket ->
            val out = socket.getOutputStream()
            try {
                for (frame in 0 until frames) {
                    val size = samplesPerFrame * audio.channelCount * sampleBytes
                    val buffer = ByteBuffer.allocate(4 + size).order(ByteOrder.LITTLE_ENDIAN).putInt(size)
                    for (i in 0 until samplesPerFrame) {
                        val t = (frame * samplesPerFrame + i).toDouble() / audio.sampleRate
                        val value = (sin(2 * PI * 440 * t) * 0.5 * ((1L shl (8 * sampleBytes - 1)) - 1)).toLong()
                        repeat(audio.channelCount) { for (b in 0 until sampleBytes) buffer.put((value shr (8 * b)).toByte()) }
                    }
                    out.write(buffer.array())
                }
                out.flush()
            } catch (e: IOException) {
                // The program stopped reading.
            }
        }
        request
    }

    private fun connect(port: Int): Socket {
        repeat(50) {
            try {
                return Socket(host, port)
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        return Socket(host, port)
    }
}
