package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** The order in which readers see each event: [Main] first, [Final] afterwards. */
enum class Phase { Main, Final }

enum class EventType {
    Update, Commit;

    /**
     * Only Commit is terminal.
     */
    fun isTerminal(): Boolean = this == Commit
}

/** One tracked item of an event: [active] now, [stale] when it was already active in the event before. */
class Snapshot(val active: Boolean, val stale: Boolean, val state: Int, val position: Int) {
    private var released = false

    /** Marks the snapshot as handled; every later reader sees it as pending. */
    fun release() {
        released = true
    }

    /**
     * True exactly when release has been called.
     */
    fun isPending(): Boolean = released

    /**
     * Ready means active in this event but not in the one before.
     */
    fun isReady(): Boolean = active && !stale

    /**
     * Settled means active in the event before but no longer.
     */
    fun isSettled(): Boolean = !active && stale

    /** True when [position] lies more than [margin] outside 0..[limit]. */
    fun isBlocked(limit: Int, margin: Int): Boolean = position < -margin || position > limit + margin
}

class SnapshotEvent(val type: EventType, val snapshots: List<Snapshot>)

class SignalBounds(val limit: Int)

/** Delivers each event to its readers once per [Phase]. */
interface SnapshotSource {
    val signal: SignalBounds
    val margin: Int

    suspend fun read(phase: Phase): SnapshotEvent
}

/** Runs a reading block against its [SnapshotSource]. */
fun interface SnapshotReader {
    suspend fun collect(block: suspend (SnapshotSource) -> Unit)
}

/** Runs [block] round after round while [context] is active, waiting for every snapshot's release in between. */
internal class FlowCollectorWrapper(
    private val context: CoroutineContext,
    private val block: suspend (SnapshotSource) -> Unit,
) : suspend (SnapshotSource) -> Unit {
    override suspend fun invoke(source: SnapshotSource) {
        // Checked only before each round, so a round that has started runs to its end.
        while (context.isActive) {
            block(source)
            SnapshotWaiter.awaitMainAndRelease(source)
        }
    }
}

/** The default transform: does nothing with the ready snapshot. */
class SnapshotTransform : suspend (CoroutineScope, Snapshot) -> Unit {
    /**
     * Does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope, snapshot: Snapshot) {}
}

/** Per round: [transform] gets the ready snapshot in the session's scope, [block] the settled one (if any). */
internal class TransformSession(
    private val source: SnapshotReader,
    private val transform: suspend (CoroutineScope, Snapshot) -> Unit,
    private val block: (Snapshot) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        source.flowCollect { events ->
            transform(scope, SnapshotWaiter.awaitReady(events))
            // When no snapshot is settled, block is not called.
            SnapshotWaiter.awaitFinalState(events, Phase.Main)?.let(block)
        }
    }
}
