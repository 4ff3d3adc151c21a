package unnamed

/** Reads the current value of the state named by a key. */
fun interface StateSource {
    /**
     * Suspends until the value has been read.
     */
    suspend fun read(key: String): StateValue
}

/** Configuration of a piece of UI state. */
interface ConfigProvider

/** Configuration naming the state to show by its key. */
class ConfigHolder(val key: String) : ConfigProvider

data class StateValue(val data: String)
