package unnamed

public final class FilteringCollector(private val downstream: ValueCollector<Any?>, private val expected: EventKey) : ValueCollector<Any?> {
    // Forwards only events whose key matches the expected one.
    public override suspend fun emit(value: Any?) {
        // Every value must be a KeyedEvent. Anything else throws ClassCastException.
        val event = value as KeyedEvent
        if (expected.equals(event.key)) {
            downstream.emit(value)
        }
    }
}
