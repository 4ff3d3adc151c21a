package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/** Runs calls one at a time through [queue]; each call receives the current value of [config]. */
class Host(val config: HostConfig, scope: CoroutineScope) {
    val queue = CallQueue(scope)
}

class HostConfig(val current: StateFlow<Any>)

/** The calls waiting for the worker that [scope] runs, and how many of them are not done yet. */
class CallQueue(val scope: CoroutineScope) {
    val channel = Channel<PendingCall>(Channel.UNLIMITED)
    val pending = PendingCount()
}

class PendingCount {
    val count = AtomicInteger()
}

/** A queued [block], the value it runs on, and the caller's context it runs in. */
class PendingCall(
    val block: suspend Any.() -> Any?,
    val result: ResultSlot<Any?>,
    val value: Any,
    val context: CoroutineContext,
)

/** Runs queued calls in order until none are pending, filling each call's result slot. */
class QueueWorker(private val queue: CallQueue) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each received call is uncounted once, whether it finished or failed. The worker returns
        // when the count reaches zero.
        do {
            val call = queue.channel.receive()
            try {
                // The block runs in the caller's context. Calls run strictly one after another, in
                // the order received.
                call.result.done(withContext(call.context) { call.block(call.value) })
            } catch (e: Throwable) {
                // The caller gets the failure and the loop goes on to count this call done.
                call.result.fail(e)
            }
        } while (queue.pending.count.decrementAndGet() != 0)
    }
}
