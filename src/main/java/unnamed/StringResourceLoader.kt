/*
 * Runs the loader for the key on the IO dispatcher, then stores its result in the Compose state
 * holder.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StringResourceLoader(
	private val key: String,
	private val holder: MutableState<Value>,
) {
	suspend fun load() {
		val value: Value = withContext(
			Dispatchers.IO,
			Loader(key)
		)
		holder.value = value
	}
}
