package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts each incoming [SourceValue] before passing it on.
 */
public fun FlowCollector<ConvertedValue>.mapResponse(): FlowCollector<SourceValue> = object : FlowCollector<SourceValue> {
    override suspend fun emit(value: SourceValue) {
        // Each value is converted before it reaches the wrapped collector, one emit per incoming
        // value.
        this@mapResponse.emit(ConvertedValue(ValueConverter.convert(value)))
    }
}
