/*
 * Emits the first connection in each list whose config equals filter, or null when none matches.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class DeviceFinder(
    val next: FlowCollector<RemoteConnection?>,
    val filter: ConnectionConfig
) : FlowCollector<List<RemoteConnection>> {
    override suspend fun emit(value: List<RemoteConnection>) {
        next.emit(value.find { it.config == filter })
    }
}
