package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/** A lock whose newest [lockedBlock] caller cancels the one it replaces. */
class LockState {
    val state = OwnerSlot()
    val holder = Mutex()

    /** Runs [block] through [lockedBlock]; every mutation there has the default priority. */
    suspend fun <R> mutate(mutatorPriority: InputPolicy, block: suspend () -> R): R = lockedBlock(this, block)
}

/** The current [Owner] of a [LockState]; [OWNER] swaps it atomically. */
class OwnerSlot {
    @Volatile
    @JvmField
    var owner: Owner? = null

    companion object {
        @JvmField
        val OWNER: AtomicReferenceFieldUpdater<OwnerSlot, Owner?> =
            AtomicReferenceFieldUpdater.newUpdater(OwnerSlot::class.java, Owner::class.java, "owner")
    }
}

/** The job that holds, or waits for, a [LockState]. */
class Owner(val job: Job)

/** Ends an owner that a newer one replaced. */
class LockCancelled : CancellationException("Mutation interrupted")

enum class InputPolicy { Default }

/** Owns a [LockState] and tracks whether its runner is scheduled or running. */
class Controller {
    val mutex = LockState()
    val tracker = RunTracker()
    var isRunning = false
    var isScheduled = false
}

/** How the controller's last run ended: [finished] once it completed, [cause] when it was cancelled. */
class RunTracker {
    var finished = false
        private set
    var cause: CancellationException? = null
        private set

    fun finish() {
        finished = true
    }

    fun release(cause: CancellationException?) {
        this.cause = cause
    }
}

/** The scope of the coroutine that started a run. */
class ScopeHolder(val scope: CoroutineScope) {
    companion object {
        /**
         * CoroutineScope(context) adds a new Job when the context has none.
         */
        fun from(context: CoroutineContext) = ScopeHolder(CoroutineScope(context))
    }
}

fun interface Callback {
    suspend fun run(owner: Controller, scope: CoroutineScope)
}

/** Under the controller's lock: runs the callback in the starting scope, then cancels [job]. */
class ScopedMutation(
    private val job: Job,
    private val owner: Controller,
    private val callback: Callback,
    private val scopeHolder: ScopeHolder,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // If the callback throws, [job] is not cancelled.
        callback.run(owner, scopeHolder.scope)
        job.cancel()
    }
}
