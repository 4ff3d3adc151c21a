/*
 * Encodes each upstream Request with the codec into a new PayloadBuilder and emits the built
 * packet downstream.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class SerializingForwarder(
    val downstream: FlowCollector<PayloadBuilder>,
    val format: Codec,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val dst = PayloadBuilder()
        // The builder is only closed when writing fails.
        val packet = try {
            dst.writeData(
                payload = format.encode(
                    serializer = Request.serializer(),
                    value = value as Request
                )
            )
            dst.build()
        } catch (e: Throwable) {
            dst.close()
            throw e
        }
        // Placed after the try, so a failure downstream does not close the builder.
        downstream.emit(packet)
    }
}
