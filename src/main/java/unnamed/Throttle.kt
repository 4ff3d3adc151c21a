package unnamed

import kotlin.time.Duration

fun interface AppClock {
    fun nowMillis(): Long

    companion object {
        val system = AppClock { System.currentTimeMillis() }
    }
}

/** Runs a block at most once per [interval]; calls in between are dropped. */
class Throttle(private val interval: Duration, private val clock: AppClock) {
    private var last: Long? = null

    /**
     * The block runs under the lock, so a slow block holds up every other caller.
     */
    @Synchronized
    fun execute(block: () -> Unit) {
        val now = clock.nowMillis()
        val previous = last
        // For example with a 1 s interval and a run at 1000 ms, a call at 1999 ms is dropped and
        // one at 2000 ms runs.
        if (previous != null && now - previous < interval.inWholeMilliseconds) return
        // Set before the block runs, so a block that throws still counts as a run.
        last = now
        block()
    }
}
