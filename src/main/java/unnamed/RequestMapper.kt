/*
 * Casts each upstream value to a request, builds a token from it and emits the token downstream.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class RequestMapper(
	private val downstream: FlowCollector<Token>,
) : FlowCollector<Any?> {
	override suspend fun emit(value: Any?) {
		val token = TokenFactory.create(request = value as Request)
		downstream.emit(token)
	}
}
