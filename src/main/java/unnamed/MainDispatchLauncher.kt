/*
 * Runs a main task through runOn with the Main dispatch kind.
 */
package unnamed

class MainDispatchLauncher {
    suspend fun launch(task: MainTask): Any? {
        return runOn(task, DispatchKind.Main)
    }
}
