/*
 * When invoked, sends one DeviceEvent of remote origin to the sink, built from the stored id and
 * name.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class RemoteEventSender(
    val sink: EventSink,
    val deviceId: String,
    val deviceName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sendDeviceEvent(sink, DeviceEvent(DeviceId(deviceId), DeviceName(deviceName), EventOrigin.Remote))
    }
}
