package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

enum class ThemeMode { System, Dark, Light }

/** One row of the theme picker. */
data class ThemeOption(val title: String, val subtitle: String?, val mode: ThemeMode, val selected: Boolean)

object ThemeStrings {
    /**
     * lazyOf wraps a value that already exists; nothing is computed on access.
     */
    val systemTitle = lazyOf("System default")
    val systemSubtitle = lazyOf("Follows the system's light or dark setting")
    val darkTitle = lazyOf("Dark")
    val lightTitle = lazyOf("Light")
}

/** The theme picker's options for each theme mode [modes] emits. */
class ThemeOptionsFlow(private val modes: Flow<ThemeMode>) : Flow<List<ThemeOption>> {
    /**
     * Each collect starts its own collection of modes.
     */
    override suspend fun collect(collector: FlowCollector<List<ThemeOption>>) = modes.collect(ThemeOptionsCollector(collector, this))
}
