/*
 * Describes a remote connection as a coroutine scope exposing its config, several untyped flows
 * and send and resolve operations, plus extension helpers that read the peer's identity. Each
 * helper suspends for the first value of remoteIdentity and casts it to RemoteIdentity, so callers
 * wait until that flow emits.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

interface RemoteConnection : CoroutineScope {
    val config: ConnectionConfig
    val remoteIdentity: Flow<*>
    val reader: Flow<*>
    val isLegacy: Boolean
    val signaler: Flow<*>
    val heartbeat: Flow<*>
    val writer: Flow<*>
    val closer: Flow<*>
    val receiver: Flow<*>
    val sender: Flow<*>

    fun sendMessage(destination: MessageTarget, message: OutgoingMessage): Any
    fun sendRequest(path: RequestPath, data: RequestBody): Any
    suspend fun sendWithTimeout(request: RemoteRequest, timeoutMs: Long): Any?
    suspend fun resolveConnection(other: RemoteConnection)

    companion object {
        @JvmStatic
        suspend fun RemoteConnection.getRemoteDeviceId(): String {
            // Legacy connections fail here with IllegalStateException before the remoteIdentity flow
            // is read.
            check(!isLegacy) {
                "Legacy connections can't have a device id"
            }
            // Suspends until remoteIdentity emits once. A first value that isn't a RemoteIdentity
            // throws ClassCastException.
            val identity = remoteIdentity.first() as RemoteIdentity
            // An identity whose deviceId is null also fails with IllegalStateException, so only a
            // non-null String is returned.
            return identity.deviceId ?: throw IllegalStateException("Remote device id is null")
        }

        @JvmStatic
        suspend fun RemoteConnection.getRemoteDeviceName(): String {
            // Unlike getRemoteDeviceId, there is no legacy check, and a first value that isn't a
            // RemoteIdentity throws ClassCastException.
            val identity = remoteIdentity.first() as RemoteIdentity
            return identity.device.name
        }

        @JvmStatic
        suspend fun RemoteConnection.getRemoteDeviceInfo(): Any? {
            val identity = remoteIdentity.first() as RemoteIdentity
            // The info is returned as is, and it may be null.
            return identity.info
        }
    }
}
