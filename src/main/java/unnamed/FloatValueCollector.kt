/*
 * Forwards each float received from the source's channel to the target, without end.
 */
package unnamed

class FloatValueCollector(
    val source: FloatSource,
    val target: FloatTarget,
) {
    suspend fun collect() {
        while (true) {
            val value: Float = source.values.receive()
            target.applyValue(value)
        }
    }
}
