package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withTimeoutOrNull

sealed interface ProbeResult

object AcceptedResult : ProbeResult

class HttpStatusResult(val statusCode: Int) : ProbeResult

fun interface ResultSink {
    fun fail(result: ProbeResult)
}

/** One collection: [flag] holds 1 while it runs. */
class CollectState {
    val flag = ValueHolder(AtomicInteger())
}

/** Ends a collection early with the first [result] it got; [owner] is the collection's state. */
class CollectResultException(val owner: CollectState, val result: Any?) : RuntimeException()

/** Waits up to a timeout for the first probe result, handed back as a [CollectResultException]. */
class TimeoutCollector(private val results: Flow<ProbeResult>) {
    suspend fun collect(state: CollectState, timeout: Duration) {
        // Marks the collection as running before the wait starts, so the flag already reads 1
        // while the flow is being collected.
        state.flag.value.set(1)
        // When the timeout passes before any result, this returns normally and throws nothing.
        withTimeoutOrNull(timeout) {
            // Throwing on the first item ends the collection at once. The exception carries the
            // result and its owning state, so a caller can tell which collection it came from.
            results.collect { throw CollectResultException(state, it) }
        }
    }
}

interface DatabaseClient

/** A connection that is up and can be probed. */
interface ActiveConnection : SessionConnection

object DisconnectedState

class ConnectionFailure(val message: String)

object ConnectionStates {
    /**
     * Only a ConnectionFailure counts as an error; DisconnectedState and any other state do not.
     */
    fun isError(state: Any) = state is ConnectionFailure
}

/** On each session update, logs when the session's connection is no longer connected. */
internal class ConnectionProbe(
    private val connection: SessionConnection,
    private val client: ConnectionChecker,
    private val session: Session,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(update: Any?) {
        // Runs on every update and only logs, so a disconnected session never stops the updates.
        if (!client.checkConnected(session)) Log.warn("$connection is not connected after session update $update")
    }
}
