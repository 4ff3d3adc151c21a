/*
 * Turns each DeviceAnnouncement into a ClientInfo that carries only the announcement's key,
 * wrapped in a protocol descriptor inside a protocol set, and passes it straight to the next
 * collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ipc.ClientInfo
import unnamed.ipc.ProtocolDescriptor
import unnamed.ipc.ProtocolSet

class ClientInfoMapper(
    val next: FlowCollector<ClientInfo>,
    source: ClientInfoSource,
) : FlowCollector<DeviceAnnouncement> {
    override suspend fun emit(value: DeviceAnnouncement) {
        val key = value.key
        val clientInfo = ClientInfo.newBuilder()
        val protocolSet = ProtocolSet.newBuilder()
        val descriptor = ProtocolDescriptor.newBuilder()
        // Supported is always false here, whatever the announcement contains.
        descriptor.setSupported(false)
        descriptor.setKey(key)
        protocolSet.setProtocolDescriptor(descriptor.build())
        clientInfo.setProtocolSet(protocolSet.build())
        next.emit(clientInfo.build())
    }
}
