package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.Serializable

/** A session: the connection it runs on and its state, whose updates it publishes. */
class Session(val connection: SessionConnection, val state: SessionState) {
    /**
     * Hands out the state's flow as it is, without wrapping it.
     */
    fun updates(): Flow<Any?> = state.updates
}

class SessionState(val updates: Flow<Any?>)

/** The connection a [Session] runs on. */
interface SessionConnection {
    fun isLegacy(): Boolean
    fun statusUpdates(): Flow<ConnectionStatus>
}

/**
 * ConnectionStates.isError decides whether state is an error.
 */
data class ConnectionStatus(val state: Any)

/** Options a [FrameConnector] sets a session up with. */
class SessionOptions

/** Holds the session that [syncState] streams the state updates of. */
class ContextHolder(val session: Session)

/** Told when a state sync is requested. */
fun interface PatchExecutionContext {
    fun fire(request: SyncRequest)
}

object SyncRequest

/**
 * Has no fields, so it encodes as {}.
 */
@Serializable
class SyncPayload

/** Hands each state update on to the [StateUpdateApplicator]. */
class StateUpdateCollector(applicator: StateUpdateApplicator) : FlowCollector<Any?> by applicator

/** Applies each state update by emitting it to [downstream]. */
class StateUpdateApplicator(downstream: FlowCollector<Any?>) : FlowCollector<Any?> by downstream
