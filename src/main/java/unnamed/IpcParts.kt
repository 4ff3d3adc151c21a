package unnamed

import com.google.protobuf.MessageLite
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ipc.StartRequest

// -- IPC pumps ------------------------------------------------------------------------------------

/** The backend's IPC connection ended; [disconnected] tells a plain disconnect from a failure. */
class StreamException(cause: Throwable?, val disconnected: Boolean) : IOException(cause)

/** Kinds of I/O error, each known by the messages it comes with. */
enum class ErrorCategory(vararg val messages: String) {
    /**
     * Matched as case-insensitive substrings, so "Connection reset by peer" also counts.
     */
    DEFAULT("Connection reset", "Broken pipe", "Socket closed", "Stream closed"),
}

object ErrorMatcher {
    fun matches(e: IOException, category: ErrorCategory): Boolean {
        // An exception without a message never matches.
        val message = e.message ?: return false
        return category.messages.any { message.contains(it, ignoreCase = true) }
    }
}

/**
 * parseDelimitedFrom gives null only when the stream ends before a message starts; a cut-off
 * message throws.
 */
object MessageParser {
    /** The next length-delimited message of [prototype]'s type, or null at the end of [input]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : MessageLite> parseDelimited(prototype: T, input: InputStream): T? =
        prototype.parserForType.parseDelimitedFrom(input) as T?
}

/** Runs once before the first request is written to the backend. */
class WriteStartAction : suspend () -> Unit {
    override suspend fun invoke() = Log.debug("Writing requests to the capture backend")
}

/** Writes each request length-delimited to the backend's connection. */
class SocketFrameWriter(
    private val handler: SocketStreamHandler,
    private val socket: Socket,
    private val output: OutputStream,
) : FlowCollector<StartRequest> {
    override suspend fun emit(value: StartRequest) = withContext(handler.dispatchers.io) {
        // Each request is length-prefixed, matching parseDelimited on the reading side. It is
        // flushed so it goes out now, not when a buffer fills. The write blocks, hence io.
        value.writeDelimitedTo(output)
        output.flush()
        Log.debug("Sent a start request to ${socket.remoteSocketAddress}")
    }
}

/** Forwards to [next], running [onStart] before the first value. */
class StartingCollector(
    private val next: FlowCollector<StartRequest>,
    private val onStart: suspend () -> Unit,
) : FlowCollector<StartRequest> {
    private var started = false

    override suspend fun emit(value: StartRequest) {
        // started is set before onStart runs, so onStart runs at most once per collector, even if
        // it throws.
        if (!started) {
            started = true
            onStart()
        }
        next.emit(value)
    }
}

// -- IPC service ----------------------------------------------------------------------------------

/** The program's end of the backend's IPC: a message port served by [handler]'s two pumps. */
class IpcNetworkNode(
    val opener: SocketOpener,
    val handler: SocketStreamHandler,
    val dispatchers: ClientConfig,
) {
    /** The IPC service: serves one backend at a time, listening again each time one goes away. */
    suspend fun serve(): Nothing {
        while (true) {
            // Only a StreamException leads to listening again; any other exception ends serve.
            try {
                // Its own job for each listen, so that listen's socket closer runs when it ends.
                coroutineScope { listenServer() }
            } catch (e: StreamException) {
                // The backend went away: listen for the next one.
            }
        }
    }
}

/** The backend went away the normal way: its connection ended or was closed. */
internal fun isNormalSystemShutdown(t: Throwable): Boolean = t is StreamException && t.disconnected

/** Serves the backend's connection on [serverSocket] with the read and write pumps. */
class MessagePortSession(
    private val node: IpcNetworkNode,
    private val serverSocket: ServerSocket,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val io = node.dispatchers.io
        val client = AtomicReference<Socket?>()
        // Blocking accepts and reads only end when their socket is closed, so cancelling the
        // session closes both sockets.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED puts this try in place before accept blocks, so a cancel at any later
            // point reaches the finally. The closer never ends by itself: the session ends only
            // when cancelled or when a child fails.
            try {
                awaitCancellation()
            } finally {
                SocketCloser.close(node.dispatchers, serverSocket)
                client.get()?.let { SocketCloser.close(node.dispatchers, it) }
            }
        }
        val socket = withContext(io) { serverSocket.accept() }
        client.set(socket)
        Log.info("Capture backend connected from ${socket.remoteSocketAddress}")
        // Both pumps block on the socket, so each gets its own io coroutine. invoke returns while
        // they run.
        scope.launch(io) { node.handler.readLoop(socket) }
        scope.launch(io) { node.handler.writeLoop(socket) }
    }
}

// -- server start ---------------------------------------------------------------------------------

enum class ServerEvent { Start, Stop }

/** The latest server event. */
class ServerEvents {
    /**
     * Starts at Stop and keeps only the latest event. A slow collector may see a quick Start,
     * Stop, Start as the last event alone, and repeating the current event emits nothing.
     */
    private val state = MutableStateFlow(ServerEvent.Stop)

    fun post(event: ServerEvent) {
        state.value = event
    }

    fun observe(): Flow<ServerEvent> = state
}

/** The server's three services, run in [scope] while the server is started. */
class ServerStartController(
    val serverEvents: ServerEvents,
    val scope: CoroutineScope,
    val ipc: suspend () -> Unit,
    val announce: suspend () -> Unit,
    val capture: suspend () -> Unit,
)

/** Starts the services that are not running on Start, cancels them on Stop. */
class StartServerCollector(
    private val ipcJob: AtomicReference<Job?>,
    private val announceJob: AtomicReference<Job?>,
    private val captureJob: AtomicReference<Job?>,
    private val owner: ServerStartController,
) : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {
        val services = listOf(ipcJob to owner.ipc, announceJob to owner.announce, captureJob to owner.capture)
        for ((job, service) in services) {
            when (value) {
                // A repeated Start leaves a running service alone and relaunches only one that has
                // ended.
                ServerEvent.Start -> if (job.get()?.isActive != true) job.set(owner.scope.launch { service() })
                // getAndSet clears the slot, so each job is cancelled once. cancel does not wait
                // for the job to end.
                ServerEvent.Stop -> job.getAndSet(null)?.cancel()
            }
        }
    }
}
