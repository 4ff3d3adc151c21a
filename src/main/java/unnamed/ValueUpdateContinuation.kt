/*
 * Sets the state flow to the result of sending the current status.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun updateValue(stateFlow: MutableStateFlow<String>) {
    val status = Singletons.statusSource.value
    stateFlow.value = send(status)
}
