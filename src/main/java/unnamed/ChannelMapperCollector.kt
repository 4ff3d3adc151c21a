package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelMapperCollector(
	private val upstream: FlowCollector<ChannelPair>,
	private val mapper: ChannelMapper,
) : FlowCollector<ChannelPairSource> {

	override suspend fun emit(value: ChannelPairSource) {
		// Each channel name becomes a NamedItem, and the left and right lists keep their order and
		// length.
		val channelPair = value.channels()

		val leftNames: List<String> = channelPair.left.toList()
		val key: List<NamedItem> = leftNames.map { NamedItem(it) }.toList()
		val rightNames: List<String> = channelPair.right.toList()
		val value1: List<NamedItem> = rightNames.map { NamedItem(it) }.toList()
		val key2 = ChannelPair(
			key, value1
		)
		upstream.emit(key2)
	}
}
