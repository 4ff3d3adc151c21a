package unnamed

import kotlinx.coroutines.flow.Flow

/** Something whose display name can change over time. */
fun interface NamedSource {
    /**
     * Each emission is the current name, so collectors follow renames.
     */
    fun getName(): Flow<String>
}
