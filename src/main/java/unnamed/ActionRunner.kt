/*
 * Wraps an Action so that invoking this object suspends while the action's perform runs.
 */
package unnamed

class ActionRunner(
    val action: Action,
) {
    suspend operator fun invoke() {
        action.perform()
    }
}
