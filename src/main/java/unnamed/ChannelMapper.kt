package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Something with left and right channel names, such as an audio device. */
fun interface ChannelPairSource {
    fun channels(): ChannelNames
}

class ChannelNames(val left: List<String>, val right: List<String>)

data class NamedItem(val name: String)

data class ChannelPair(val left: List<NamedItem>, val right: List<NamedItem>)

/** The named items of each channel pair [sources] emits. */
class ChannelMapper(private val sources: Flow<ChannelPairSource>) : Flow<ChannelPair> {
    /**
     * Cold: sources is collected again for each collector, through a new mapping collector each
     * time.
     */
    override suspend fun collect(collector: FlowCollector<ChannelPair>) = sources.collect(ChannelMapperCollector(collector, this))
}
