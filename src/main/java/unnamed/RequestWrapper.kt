/*
 * Wraps each upstream value, which must be a Payload, in a WrappedRequest that uses the method and
 * URL fixed by config. Any other value fails the cast and throws before anything is emitted
 * downstream.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class RequestWrapper(
    val downstream: FlowCollector<WrappedRequest>,
    val config: RequestConfig,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        WrappedRequest(
            method = config.method,
            url = config.url,
            payload = value as Payload,
        ).also { request ->
            downstream.emit(
                value = request
            )
        }
    }
}
