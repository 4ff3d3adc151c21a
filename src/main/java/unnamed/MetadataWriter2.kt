/*
 * Encodes the tag data as the payload body and the route path as a length-prefixed metadata tag,
 * then sends the request and forwards each response to the calling collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class MetadataWriter2(
	private val source: RpcRoute,
	private val tagData: TagData,
	private val endpoint: RpcEndpoint,
) {
	suspend fun <T> FlowCollector<T>.writeMetadata() {
		val transport = endpoint.connection.connect()
		val codec = endpoint.codec
		val builder = PayloadBuilder()
		// the builder is only closed when building fails
		val payload = try {
			val bytes = codec.encode(TagData.serializer(), tagData)
			builder.writeData(bytes)
			val tags = arrayOf(
				source.path()
			).toList()
			tags.forEach {
				// The length goes into a single prefix byte, so it must fit 1 to 255.
				require(1 <= it.length && it.length < 0x100) {
					"Tag length must be in range 1..255 but was '${it.length}'"
				}
			}
			val buffer = MetadataBuffer()
			tags.forEach { tag ->
				val bytes = tag.encodeToByteArray()
				// A path such as "users" is written as the byte 5 followed by its five encoded
				// bytes.
				buffer.writeByte(bytes.size.toByte())
				buffer.write(bytes, 0, bytes.size)
			}
			if (builder.hasMetadata) error("Metadata already provided")
			builder.metadata = buffer
			builder.hasMetadata = true
			builder.build()
		} catch (t: Throwable) {
			builder.close()
			throw t
		}
		transport.request(payload).collect(ResponseForwarder(this@writeMetadata, endpoint))
	}
}
