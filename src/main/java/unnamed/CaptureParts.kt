package unnamed

import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ipc.ErrorMessage
import unnamed.ipc.Errors
import unnamed.ipc.IncomingMessage
import unnamed.ipc.StartRequest

// -- capture state --------------------------------------------------------------------------------

/** What the capture side is doing. */
data class CaptureState(val capturing: Boolean = false, val paused: Boolean = false)

/** Holds the capture state; callers watch the parts they select. */
class FlowHub {
    val state = MutableStateFlow(CaptureState())

    /**
     * Watchers wake only when their selected part changes, so flipping paused does not re-emit a
     * selection of capturing.
     */
    fun <T> select(selector: (CaptureState) -> T): Flow<T> = state.map(selector).distinctUntilChanged()
}

// -- the backend, both directions -----------------------------------------------------------------

/**
 * Requests for the capture backend; the IPC writer sends them over the backend's connection. A send
 * waits until the writer takes the request, so a capture abandoned before then leaves none behind.
 */
class CaptureBackend {
    private val requests = Channel<StartRequest>()

    val events: Flow<StartRequest> = requests.receiveAsFlow()

    suspend fun send(request: StartRequest) = requests.send(request)
}

/** Where the backend's replies and the device events arrive. */
class EventSink {
    /**
     * Unlimited, so the IPC reader never waits when handing over a reply or a device event.
     */
    private val replies = Channel<ErrorMessage>(Channel.UNLIMITED)
    private val devices = Channel<DeviceEvent>(Channel.UNLIMITED)

    val deviceEvents: Flow<DeviceEvent> = devices.receiveAsFlow()

    suspend fun send(message: IncomingMessage) = replies.send(message.errorMessage)

    suspend fun send(event: DeviceEvent) = devices.send(event)

    /**
     * Replies are matched to requests by order alone: each call takes the oldest unread reply.
     */
    suspend fun awaitReply(): ErrorMessage = replies.receive()
}

@JvmInline
value class DeviceId(val value: String)

@JvmInline
value class DeviceName(val value: String)

enum class EventOrigin { Remote }

data class DeviceEvent(val id: DeviceId, val name: DeviceName, val origin: EventOrigin)

suspend fun sendDeviceEvent(sink: EventSink, event: DeviceEvent) = sink.send(event)

// -- capture settings and sockets -----------------------------------------------------------------

/** Capture settings: which source the backend captures from. */
class ConfigStore(val source: Int)

/** The device a capture runs on. */
class AudioSession(val device: DeviceInfo) {
    val name: String get() = device.name.value
}

class SocketHandle(val socket: ServerSocket)

/** Opens a server socket on [host]:[port]. */
class SocketOpener(private val host: String, private val port: Int, private val dispatchers: DispatcherProvider) {
    /**
     * Uses a backlog of 50. Resolving host and binding can block, hence the io dispatcher.
     */
    suspend fun open(): SocketHandle =
        withContext(dispatchers.io) { SocketHandle(ServerSocket(port, 50, InetAddress.getByName(host))) }
}

/** The native sample format flag the backend is asked for. */
val AudioFormat.deviceEnum: Int
    get() = NativeStream.formatForBits(bitsPerSample)

// -- capture errors -------------------------------------------------------------------------------

sealed class CaptureError

data object AlreadyExistsError : CaptureError()

data object AccessDeniedError : CaptureError()

data object ReconnectError : CaptureError()

data object UnavailableError : CaptureError()

data object UnknownError : CaptureError()

data object NotSupportedError : CaptureError()

data object InvalidArgError : CaptureError()

data class CustomError(val code: String) : CaptureError()

class ResultException(val captureError: CaptureError) : Exception("Capture failed: $captureError")

/**
 * Finds 0x followed by eight hex digits anywhere in a message, not only across the whole message.
 */
internal val hResultPattern = Regex("0x[0-9A-Fa-f]{8}")

/**
 * Joined with the default ", " separator: code E1 with message bad and an uncoded message x give
 * "E1 bad, x".
 */
internal fun formatIpcErrors(errors: Errors): String =
    errors.errorsList.joinToString { (if (it.hasCode()) it.code + " " else "") + it.message }

// -- the capture flow -----------------------------------------------------------------------------

/** The audio of one capture; collecting it runs its [CaptureRunnable]. */
class CaptureFlow(private val subscribe: CaptureRunnable) : Flow<ReadResult> {
    /**
     * Cold: each collection sends its own start request and waits for its own audio connection.
     */
    override suspend fun collect(collector: FlowCollector<ReadResult>) = subscribe.run(collector)
}

/**
 * Asks the backend to capture into [serverSocket], then reads the backend's audio connection
 * through a new [outboundChannel] of each run into the collector.
 */
class CaptureRunnable(
    val audioFormat: AudioFormat,
    val outboundChannel: () -> Channel<ReadResult>,
    val controller: CaptureController,
    val sessionId: String,
    val serverSocket: ServerSocket,
    val audioSession: AudioSession,
    val eventSync: Boolean,
    val continuousStream: Boolean,
) {
    suspend fun run(collector: FlowCollector<ReadResult>) = coroutineScope {
        val outboundChannel = outboundChannel()
        val request = CaptureController.buildStartRequest(
            controller, sessionId, audioSession.device, controller.config.source,
            audioFormat, eventSync, continuousStream
        )
        controller.backend.send(request)
        // The reply is read before accepting, so the audio connection is waited for only after the
        // backend has answered this request.
        CaptureController.throwIpcError(controller.eventSink.awaitReply())

        val io = controller.dispatchers.io
        val socket = withContext(io) { serverSocket.accept() }
        // capturing turns true only once the audio connection is accepted; the finally turns it
        // off again however the run ends.
        controller.hub.state.update { it.copy(capturing = true) }
        try {
            launch(io) {
                // The read failure ends the collection through the channel; closing the socket
                // below is what stops the blocking read.
                val failure = runCatching {
                    controller.receiver.receiveLoop(socket, socket.getInputStream()) { outboundChannel.send(it) }
                }.exceptionOrNull()
                outboundChannel.close(failure)
            }
            // Ends when the pump closes the channel: normally when the receive loop returns, or by
            // rethrowing its failure.
            for (result in outboundChannel) collector.emit(result)
        } finally {
            // Only the accepted socket is closed here; serverSocket is left open for its owner.
            SocketCloser.close(controller.dispatchers, socket)
            controller.hub.state.update { it.copy(capturing = false) }
        }
    }
}
