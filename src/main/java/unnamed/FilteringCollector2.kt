package unnamed

// Passes on only the FilteredEntry items of each emitted list
class FilteringCollector2(private val delegate: ValueCollector<List<Any>>) : ValueCollector<List<Any>> {
    override suspend fun emit(value: List<Any>) {
        // Order is kept, and an emptied list is still forwarded.
        val filtered = value.filterIsInstance<FilteredEntry>()
        delegate.emit(filtered)
    }
}
