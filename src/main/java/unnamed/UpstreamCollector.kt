/*
 * Casts each value to an audio event, wraps it and emits it downstream as T.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class UpstreamCollector<T>(
	private val downstream: FlowCollector<T>,
) : FlowCollector<Any?> {
	override suspend fun emit(value: Any?) = downstream.emit(EventWrapper(value as AudioEvent) as T)
}
