package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** Which of the two cached entries a cache owner uses. */
enum class EntryMode { First, Second }

data class CachedEntry(val data: String)

data class CachedEntries(val first: CachedEntry?, val second: CachedEntry?)

/** Holds the cached entries and loads the one for [mode] with [loader] when it is missing. */
class CacheOwner(val mode: EntryMode, private val loader: suspend (EntryMode) -> CachedEntry) {
    val entries = MutableStateFlow<CachedEntries?>(null)

    suspend fun loadEntry(): CachedEntry = loader(mode)

    suspend fun update(action: suspend (CachedEntries?) -> CachedEntries) {
        // The read, the action and the write are separate steps, so updates must not overlap: each
        // would start from the same value, and the later write would win.
        entries.value = action(entries.value)
    }
}

/** Stores [entry] under [mode] (the owner's mode when null), keeping the other entry. */
class StoreEntryAction(
    private val owner: CacheOwner,
    private val entry: CachedEntry,
    private val mode: EntryMode?,
) : suspend (CachedEntries?) -> CachedEntries {
    /**
     * With no current entries, the other slot stays null.
     */
    override suspend fun invoke(current: CachedEntries?): CachedEntries = when (mode ?: owner.mode) {
        EntryMode.First -> CachedEntries(entry, current?.second)
        EntryMode.Second -> CachedEntries(current?.first, entry)
    }
}
