/*
 * Stores the source's value for the config key in Compose state; config must be a ConfigHolder.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class StateUpdater(
	private val source: StateSource,
	private val config: ConfigProvider,
	private val output: MutableState<StateValue>,
) {
	suspend fun update() {
		output.value = source.read((config as ConfigHolder).key)
	}
}
