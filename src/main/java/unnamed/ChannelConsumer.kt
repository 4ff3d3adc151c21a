/*
 * Queues the block as a pending call on the owner's queue, then suspends until the worker fills
 * the call's result slot.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch

internal class ChannelConsumer(
	private val owner: Host,
	private val block: suspend Any.() -> Any?,
) {
	suspend fun CoroutineScope.consume(): Any? {
		val slot = ResultSlot<Any?>()
		val call = PendingCall(
			block,
			slot,
			owner.config.current.value,
			coroutineContext,
		)
		val queue = owner.queue
		val result = queue.channel.trySend(call)
		if (result.isClosed) {
			// A closed channel rethrows its close cause, or a normal-close exception if there is
			// none.
			throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
		}
		check(result.isSuccess)
		// start the worker only when the queue was idle
		if (queue.pending.count.getAndIncrement() == 0) {
			// A second call while the count is above zero only queues.
			queue.scope.launch(block = QueueWorker(queue))
		}
		return slot.await()
	}
}
