/*
 * Runs a block while holding a mutex. First it atomically installs the caller's job as the lock's
 * owner, then cancels any replaced owner with LockCancelled. Afterwards it clears the owner slot
 * and unlocks the holder.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

suspend fun <T> lockedBlock(mutex: LockState, block: suspend () -> T): T = coroutineScope {
    val newOwner = Owner(coroutineContext[Job]!!)

    // Swap in the new owner; the one it replaces, if any, is cancelled afterwards.
    var owner: Owner?
    do {
        owner = OwnerSlot.OWNER.get(mutex.state)
        if (owner != null && compareValues(1, 1) < 0) {
            throw CancellationException("Current mutation had a higher priority")
        }
    } while (!OwnerSlot.OWNER.compareAndSet(mutex.state, owner, newOwner))
    if (owner != null) {
        owner.job.cancel(LockCancelled())
    }

    val holder = mutex.holder
    holder.lock()
    try {
        try {
            block()
        } finally {
            // The conditional reset leaves a newer owner that replaced this one in place.
            OwnerSlot.OWNER.compareAndSet(mutex.state, newOwner, null)
        }
    } finally {
        holder.unlock(null)
    }
}
