/*
 * Yields up to two descriptions for one native audio device, with sample rates and channel counts
 * converted to Int.
 */
package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioDevice

internal class DeviceInfoCollector(
	private val device: JniAudioDevice,
	private val deviceIndex: Int,
	private val listener: DeviceListener,
) {
	suspend fun SequenceScope<DeviceInfo>.emitDeviceInfo() {
		// A device with 2 input and 0 output channels yields only this capture entry, with
		// maxChannels 2.
		if (device.inputChannels > 0) {
			yield(
				DeviceInfo(
					index = deviceIndex,
					id = device.id,
					name = device.name.toDeviceName(),
					direction = DeviceDirection.Capture,
					isDefault = device.isDefaultInput,
					preferredSampleRate = device.preferredSampleRate.toInt(),
					supportedSampleRates = device.sampleRates.map { it.toInt() }.toList(),
					maxChannels = device.inputChannels.toInt(),
					listener = listener,
				)
			)
		}
		// This is checked separately from input, so a device with both input and output channels
		// yields two entries that share its index and id.
		if (device.outputChannels > 0) {
			yield(
				DeviceInfo(
					index = deviceIndex,
					id = device.id,
					name = device.name.toDeviceName(),
					direction = DeviceDirection.Render,
					isDefault = device.isDefaultOutput,
					preferredSampleRate = device.preferredSampleRate.toInt(),
					supportedSampleRates = device.sampleRates.map { it.toInt() }.toList(),
					maxChannels = device.outputChannels.toInt(),
					listener = listener,
				)
			)
		}
	}
}
