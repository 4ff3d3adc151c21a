package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.ipc.ClientInfo

/** Where a peer is reached. */
data class ConnectionConfig(val host: String, val port: Int)

/** Who the peer on a connection is; a legacy peer reports no [deviceId]. */
class RemoteIdentity(val deviceId: String?, val device: PeerDeviceInfo, val info: ClientInfo)

data class MessageTarget(val id: String)

class OutgoingMessage(val bytes: ByteArray)

data class RequestPath(val path: String)

class RequestBody(val bytes: ByteArray)

class RemoteRequest(val path: RequestPath, val body: RequestBody)

/**
 * The program's connection to a peer, held in memory: what this side sends goes out on [sender], what the
 * peer delivers comes in on [receiver]. [resolveConnection] joins another connection so that this one
 * receives what the other sends.
 */
class PeerConnection(
    override val config: ConnectionConfig,
    identity: RemoteIdentity,
    override val isLegacy: Boolean,
    scope: CoroutineScope,
) : RemoteConnection, CoroutineScope by scope {
    override val remoteIdentity = MutableStateFlow(identity)
    /**
     * With no collector an emitted item is dropped; with slow collectors tryEmit returns false
     * once 64 items wait.
     */
    override val sender = MutableSharedFlow<Any?>(extraBufferCapacity = 64)
    override val receiver = MutableSharedFlow<Any?>(extraBufferCapacity = 64)
    override val writer: Flow<Any?> get() = sender
    override val reader: Flow<Any?> get() = receiver

    /** The requests this side sent. */
    override val signaler: Flow<RemoteRequest> get() = sender.filterIsInstance()

    /** A beat for each thing the peer delivers. */
    override val heartbeat: Flow<Unit> get() = receiver.map { }

    /** Emits once when the connection's scope ends. */
    override val closer: Flow<Unit> = flow {
        // A scope with no Job makes this emit at once.
        this@PeerConnection.coroutineContext[Job]?.join()
        emit(Unit)
    }

    /**
     * Returns tryEmit's Boolean, which is false when the buffer is full.
     */
    override fun sendMessage(destination: MessageTarget, message: OutgoingMessage): Any =
        sender.tryEmit(destination to message)

    override fun sendRequest(path: RequestPath, data: RequestBody): Any =
        sender.tryEmit(RemoteRequest(path, data))

    /** Sends [request] and waits up to [timeoutMs] for the next thing the peer delivers. */
    override suspend fun sendWithTimeout(request: RemoteRequest, timeoutMs: Long): Any? =
        withTimeoutOrNull(timeoutMs) {
            // Emitting only after subscribing means a reply that comes at once is not missed; any
            // delivery counts, not just a reply to this request.
            receiver.onSubscription { sender.emit(request) }.first()
        }

    override suspend fun resolveConnection(other: RemoteConnection) {
        // The forwarding lives in this connection's scope; calling this twice for one connection
        // forwards each item twice.
        launch { other.sender.collect { receiver.emit(it) } }
    }
}
