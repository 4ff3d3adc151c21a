/*
 * Forwards each Wrapper's inner content value to the wrapped collector.
 */
package unnamed

class ForwardingCollector2(val collector: ValueCollector<Any?>) : ValueCollector<Wrapper> {
    override suspend fun emit(value: Wrapper) {
        collector.emit(value.content.value)
    }
}
