package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.Serializable
import unnamed.ipc.ClientInfo

/** What a device sends about itself on the network. */
@Serializable
data class DeviceAnnouncement(
    val id: String,
    val key: String,
    val version: Int,
    val platform: DevicePlatform,
    val name: String,
    val capabilities: List<String>,
)

/** The platform as announced on the wire. */
@Serializable
sealed interface DevicePlatform

/**
 * Each object's serial name defaults to its fully qualified class name, so renaming or moving one
 * changes the platform as sent on the wire.
 */
@Serializable data object UnknownPlatform : DevicePlatform
@Serializable data object WindowsPlatform : DevicePlatform
@Serializable data object LinuxPlatform : DevicePlatform
@Serializable data object MacOsPlatform : DevicePlatform
@Serializable data object IosPlatform : DevicePlatform
@Serializable data object AndroidPlatform : DevicePlatform
@Serializable data object AndroidTvPlatform : DevicePlatform

enum class PlatformType { UNKNOWN, WINDOWS, LINUX, MAC_OS, IOS, ANDROID, ANDROID_TV }

data class MasterId(val value: String)

data class DeviceDescriptor(val key: String, val supported: Boolean)

/** A remote peer's description, as [DeviceInfoMapper] builds it from its announcement. */
data class PeerDeviceInfo(
    val key: String,
    val version: String,
    val versionName: String,
    val platform: PlatformType,
    val name: String,
    val descriptor: DeviceDescriptor,
    val capabilities: Set<String>,
    val masterId: MasterId,
)

/**
 * toSet drops repeats and keeps the order in which capabilities first appear.
 */
object CapabilityConverter {
    /** The announced capabilities, each once. */
    fun convert(capabilities: List<String>): Set<String> = capabilities.toSet()
}

/** The peer descriptions of the announcements of [announcements]. */
class DeviceInfoSource(private val announcements: Flow<DeviceAnnouncement>) : Flow<PeerDeviceInfo> {
    override suspend fun collect(collector: FlowCollector<PeerDeviceInfo>) {
        // Each collect starts its own collection of [announcements].
        announcements.collect(DeviceInfoMapper(collector, this))
    }
}

/** The [ClientInfo] of the announcements of [announcements]. */
class ClientInfoSource(private val announcements: Flow<DeviceAnnouncement>) : Flow<ClientInfo> {
    override suspend fun collect(collector: FlowCollector<ClientInfo>) {
        announcements.collect(ClientInfoMapper(collector, this))
    }
}
