/*
 * Starts audio captures and turns backend IPC replies into typed errors. startCapture opens a
 * socket and ties its closing to the caller's job. It then packs the session id, socket, audio
 * settings and a channel factory into a CaptureRunnable, which backs the returned CaptureFlow. The
 * companion builds the StartRequest protobuf for a session and maps an ErrorMessage to either a
 * normal return or a thrown ResultException.
 */
package unnamed

import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.job
import unnamed.ipc.AudioConfig
import unnamed.ipc.ErrorMessage
import unnamed.ipc.StartRequest
import unnamed.ipc.StreamConfig

class CaptureController(
    val hub: FlowHub,
    val backend: CaptureBackend,
    val eventSink: EventSink,
    val config: ConfigStore,
    val receiver: SocketReceiver,
    val socketOpener: SocketOpener,
    val dispatchers: ClientConfig,
) {

    suspend fun startCapture(
        eventSync: Boolean,
        continuousStream: Boolean,
        audioConfig: AudioFormat,
        audioDevice: AudioSession,
    ): CaptureFlow {
        // A fresh random UUID for each call identifies this capture session to the runnable.
        val sessionId = UUID.randomUUID().toString()
        val serverSocket = openSocket().socket
        // Release the socket once the calling coroutine completes.
        coroutineContext.job.invokeOnCompletion {
            // Completion includes cancellation and failure, so the socket is closed however the
            // calling job ends.
            SocketCloser.close(dispatchers, serverSocket)
        }

        Log.debug(
            "Asking backend to start capture. " +
                "EventSync: $eventSync, " +
                "ContinuousStream: $continuousStream, " +
                "AudioConfig: $audioConfig, " +
                "AudioDevice: ${audioDevice.name}, "
        )

        val runnable = CaptureRunnable(
            audioFormat = audioConfig,
            outboundChannel = { Channel(capacity = 16) },
            controller = this,
            sessionId = sessionId,
            serverSocket = serverSocket,
            audioSession = audioDevice,
            eventSync = eventSync,
            continuousStream = continuousStream
        )

        return CaptureFlow(subscribe = runnable)
    }

    /**
     * Delegates to the injected opener; startCapture keeps only the socket from the returned
     * handle.
     */
    suspend fun openSocket(): SocketHandle = socketOpener.open()

    /**
     * Both flows are projections of hub state through select, one field each.
     */
    fun capturingFlow(): Flow<Boolean> = hub.select { it.capturing }

    fun pausedFlow(): Flow<Boolean> = hub.select { it.paused }

    companion object {

        /**
         * The stream config is the only field set on the request, with the audio settings nested
         * inside it; sourceInt and the device id are copied through unchanged.
         */
        fun buildStartRequest(
            controller: CaptureController,
            sessionId: String,
            device: DeviceInfo,
            sourceInt: Int,
            audioConfig: AudioFormat,
            eventSync: Boolean,
            continuousStream: Boolean,
        ): StartRequest {
            return StartRequest.newBuilder()
                .setStreamConfig(
                    StreamConfig.newBuilder()
                        .setSessionId(sessionId)
                        .setDevice(device.id())
                        .setSource(sourceInt)
                        .setEventSync(eventSync)
                        .setContinuousStream(continuousStream)
                        .setAudioConfig(
                            AudioConfig.newBuilder()
                                .setSampleRate(audioConfig.sampleRate)
                                .setChannelCount(audioConfig.channelCount)
                                .setDeviceEnum(audioConfig.deviceEnum)
                        )
                )
                .build()
        }

        /**
         * Returns Unit only for SUCCESS and throws for every other case, so a normal return means
         * success. Example: for ERRORS where no entry has a code, the first message containing
         * HRESULT is searched with hResultPattern, and its match becomes the code.
         */
        fun throwIpcError(message: ErrorMessage): Unit = when (message.messageCase) {
            ErrorMessage.MessageCase.SUCCESS -> Unit
            ErrorMessage.MessageCase.ERRORS -> {
                val error = message.errors
                Log.error("Received IPC errors: ${formatIpcErrors(error)}")

                // Prefer an explicit error code; otherwise pull the HRESULT out of the first message mentioning one.
                val code = error.errorsList.filter { it.hasCode() }.map { it.code }.firstOrNull()
                    ?: error.errorsList.map { it.message }
                        .firstOrNull { it.contains("HRESULT", ignoreCase = true) }
                        ?.let { hResultPattern.find(it)?.value }

                // Listed codes map to named errors; any other code is kept verbatim in a
                // CustomError.
                throw ResultException(
                    captureError = when (code) {
                        "0x88890004" -> AlreadyExistsError
                        "0x80070005" -> AccessDeniedError
                        "0x88890017" -> ReconnectError
                        "0x8889000A" -> UnavailableError
                        // Reached when no entry has a code and either no message mentions HRESULT
                        // or the pattern finds no match in the first message that does.
                        null -> UnknownError
                        else -> CustomError(code)
                    }
                )
            }
            ErrorMessage.MessageCase.NOT_SUPPORTED -> throw ResultException(NotSupportedError)
            ErrorMessage.MessageCase.INVALID_ARGUMENT -> throw ResultException(InvalidArgError)
            // An unset oneof throws IllegalStateException rather than ResultException, so it is
            // not reported as a capture error.
            ErrorMessage.MessageCase.MESSAGE_NOT_SET -> throw IllegalStateException("Message not set")
        }
    }
}
