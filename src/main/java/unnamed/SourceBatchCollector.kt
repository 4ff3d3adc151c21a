/*
 * Loads items via ItemSeeder using the transformer and inserts each into the source's store.
 */
package unnamed

public final class SourceBatchCollector(private val source: ItemSeeder, private val transformer: ItemTransformer) :
    suspend (TaskScope) -> Unit {
    // Seeds the store only when it is still empty.
    public override suspend fun invoke(outerScope: TaskScope) {
        // Only the first emitted snapshot of the observed store decides whether to seed.
        val existing = StreamOps.first(source.store.observe(null))
        if (!existing.isEmpty()) return
        val items = ItemSeeder.loadItems(source, transformer)
        for (item in items) {
            source.store.insert(item)
        }
    }
}
