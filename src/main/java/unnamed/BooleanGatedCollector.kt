/*
 * Wraps the gate source in a block stream and passes it, with the collector, to StreamOps.emitAll.
 */
package unnamed

public final class BooleanGatedCollector(private val predicate: GateSource) : suspend (ValueCollector<Any?>, Boolean) -> Unit {
    public override suspend fun invoke(collector: ValueCollector<Any?>, value: Boolean) {
        val stream = BlockStream(GatedEmitBlock(predicate))
        StreamOps.emitAll(collector, stream)
    }
}
