// Stands in for the capture backend process: it connects to the program's IPC port, answers a
// StartRequest with the ErrorMessage its device list (JniAudioDevice.probe) calls for, and after a
// success connects to the audio port and sends little-endian length-prefixed frames of a generated
// tone in the requested format.
package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import com.azefsw.audioconnect.rtaudio.JniAudioDevice
import com.azefsw.audioconnect.rtaudio.nativeSampleFormats
import java.io.IOException
import java.net.Socket
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import unnamed.ipc.Empty
import unnamed.ipc.ErrorMessage
import unnamed.ipc.Errors
import unnamed.ipc.IncomingMessage
import unnamed.ipc.IpcError
import unnamed.ipc.StartRequest
import unnamed.ipc.StreamConfig

class CaptureBackendProcess(
    private val host: String,
    private val ipcPort: Int,
    private val audioPort: Int,
    private val frames: Int,
) {
    /** Serves one start request; returns the request it served, or null if none came. */
    fun run(): StartRequest? = connect(ipcPort).use { ipc ->
        val request = try {
            StartRequest.parseDelimitedFrom(ipc.getInputStream()) ?: return null
        } catch (e: SocketException) {
            // The program reset a connection it took while closing its port: connect again.
            ipc.close()
            return run()
        }
        val reply = replyTo(request.streamConfig)
        IncomingMessage.newBuilder().setErrorMessage(reply).build().writeDelimitedTo(ipc.getOutputStream())
        if (reply.messageCase != ErrorMessage.MessageCase.SUCCESS) return request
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

    /**
     * Success when [config] fits a capture device of the device list; a value no device can take is an
     * invalid argument, an unknown device an error with its HRESULT, and what the device lacks not supported.
     */
    private fun replyTo(config: StreamConfig): ErrorMessage {
        val audio = config.audioConfig
        val device = JniAudioDevice.probe(JniAudioApi.StandIn)
            .firstOrNull { it.inputChannels > 0 && it.id.toString() == config.device }
        val reply = ErrorMessage.newBuilder()
        val empty = Empty.getDefaultInstance()
        when {
            audio.sampleRate <= 0 || audio.channelCount <= 0 || audio.deviceEnum !in nativeSampleFormats ->
                reply.setInvalidArgument(empty)
            device == null -> reply.setErrors(
                Errors.newBuilder().addErrors(IpcError.newBuilder().setCode("0x80070490").setMessage("Device ${config.device} not found"))
            )
            audio.sampleRate.toLong() !in device.sampleRates || audio.channelCount > device.inputChannels ->
                reply.setNotSupported(empty)
            else -> reply.setSuccess(empty)
        }
        return reply.build()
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
