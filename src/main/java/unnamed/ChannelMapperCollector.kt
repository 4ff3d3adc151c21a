/*
 * Maps each source's left and right channel names one-to-one into named items and emits both lists
 * downstream as a single pair.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelMapperCollector(
	private val downstream: FlowCollector<ChannelPair>,
	private val mapper: ChannelMapper,
) : FlowCollector<ChannelPairSource> {

	override suspend fun emit(value: ChannelPairSource) {
		val channelNames = value.channels()

		val leftItems: List<NamedItem> = channelNames.left.map { NamedItem(it) }
		val rightItems: List<NamedItem> = channelNames.right.map { NamedItem(it) }
		downstream.emit(ChannelPair(leftItems, rightItems))
	}
}
