package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Transform used by [SnapshotWaiter.collectOrDefault] when none is given. */
val defaults = SnapshotTransform()

/**
 * Helpers that read snapshot events from a [SnapshotSource] in a given [Phase]
 * until the snapshots reach a wanted condition.
 */
object SnapshotWaiter {
    /**
     * Runs a [TransformSession] over [source] with [transform] and [block] in a new coroutine scope.
     */
    suspend fun collectOrDefault(
        source: SnapshotReader,
        transform: suspend (CoroutineScope, Snapshot) -> Unit = defaults,
        block: (Snapshot) -> Unit
    ) {
        coroutineScope(TransformSession(source, transform, block))
    }

    /**
     * Reads events in the `Main` phase and releases every snapshot of each event,
     * until an event has no active snapshot left.
     */
    suspend fun awaitMainAndRelease(source: SnapshotSource) {
        while (true) {
            val r = source.read(Phase.Main)
            // Every snapshot is released, including those of the event that ends the wait.
            r.snapshots.forEach { it.release() }
            // An event with no snapshots also ends the loop, since any() on an empty list is
            // false.
            if (!r.snapshots.any { it.active }) return
        }
    }

    /**
     * Reads events in [initialPhase] until every snapshot passes the check and the event
     * is either of a terminal type or has a snapshot whose state is not 2.
     *
     * @param relaxed If `true`, a snapshot passes when it is active, not pending and not stale;
     * otherwise it has to be ready.
     * @return The first snapshot of the matching event.
     */
    suspend fun awaitReady(
        source: SnapshotSource,
        relaxed: Boolean = true,
        initialPhase: Phase = Phase.Main
    ): Snapshot {
        var r = source.read(initialPhase)
        while (true) {
            // On an empty event both all() checks are true, so it passes only if terminal.
            val allStateless = r.snapshots.all { it.state == 2 }
            val allOkay = r.snapshots.all { snapshot ->
                if (relaxed) {
                    !snapshot.isPending() && !snapshot.stale && snapshot.active
                } else {
                    snapshot.isReady()
                }
            }

            // A non-terminal event passes only when some snapshot has a state other than 2.
            if (allOkay && (r.type.isTerminal() || !allStateless)) {
                break
            }

            // Every read uses initialPhase; the phase never advances here.
            r = source.read(initialPhase)
        }
        return r.snapshots[0]
    }

    /**
     * Reads events in [phase] until all snapshots are settled.
     *
     * Gives up with `null` when a snapshot of an unsettled event is pending or blocked,
     * or when a snapshot read in the `Final` phase afterwards is pending.
     *
     * @return The first snapshot of the settled event, or `null`.
     */
    suspend fun awaitFinalState(
        source: SnapshotSource,
        phase: Phase
    ): Snapshot? {
        while (true) {
            val r = source.read(phase)

            // Settledness is checked first, so a settled event returns even if another snapshot
            // would count as blocked.
            if (r.snapshots.all { it.isSettled() }) {
                return r.snapshots[0]
            }

            // A single pending or blocked snapshot aborts the whole wait.
            r.snapshots.forEach { snapshot ->
                if (snapshot.isPending() || snapshot.isBlocked(source.signal.limit, source.margin)) {
                    return null
                }
            }

            // This Final read is only checked for pending snapshots; the loop then reads the
            // original phase again.
            val finalEvent = source.read(Phase.Final)
            finalEvent.snapshots.forEach { snapshot ->
                if (snapshot.isPending()) return null
            }
        }
    }
}
