/*
 * Converts each DeviceAnnouncement into a PeerDeviceInfo and emits it to the next collector,
 * copying the id, key and name, stringifying the version and translating the platform and
 * capabilities.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class DeviceInfoMapper(
    val next: FlowCollector<PeerDeviceInfo>,
    source: DeviceInfoSource,
    ) : FlowCollector<DeviceAnnouncement> {
    override suspend fun emit(value: DeviceAnnouncement) {
        val id = MasterId(value.id)
        val key = value.key
        val version = value.version.toString()
        val versionName = value.version.toString()
        // Each known platform object maps to its PlatformType, and any other value throws
        // NoWhenBranchMatchedException, so nothing is emitted for that announcement.
        val platform = when (value.platform) {
            UnknownPlatform -> PlatformType.UNKNOWN
            WindowsPlatform -> PlatformType.WINDOWS
            LinuxPlatform -> PlatformType.LINUX
            MacOsPlatform -> PlatformType.MAC_OS
            IosPlatform -> PlatformType.IOS
            AndroidPlatform -> PlatformType.ANDROID
            AndroidTvPlatform -> PlatformType.ANDROID_TV
            else -> throw NoWhenBranchMatchedException()
        }
        val name = value.name
        val descriptor = DeviceDescriptor(value.key, false)
        // Any exception from CapabilityConverter also ends the emit before next is reached.
        val capabilities = CapabilityConverter.convert(value.capabilities)
        val device = PeerDeviceInfo(key, version, versionName, platform, name, descriptor, capabilities, id)
        next.emit(device)
    }
}
