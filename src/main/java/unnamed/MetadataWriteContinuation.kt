/*
 * Sends a request on a freshly connected client and forwards its responses to the collector. The
 * payload carries the encoded metadata as data and the route path as a tag in the metadata
 * section. The builder is closed if building fails.
 */
package unnamed

internal suspend fun ChannelRpcEndpoint.writeMetadata(
    collector: ValueCollector<Any?>,
    metadata: Metadata,
    route: RpcRoute
) {
    val client = connection.connect()
    val builder = PayloadBuilder()
    val request = try {
        builder.writeData(codec.encode(Metadata.serializer(), metadata))
        val tagList = listOf(route.path())
        for (tag in tagList) {
            require(tag.length in 1..255) {
                "Tag length must be in range 1..255 but was '${tag.length}'"
            }
        }
        val tagBuffer = MetadataBuffer()
        for (tag in tagList) {
            val bytes = tag.encodeToByteArray()
            // Each tag is written as one length byte followed by its UTF-8 bytes, so "abc" becomes
            // 3, a, b, c.
            tagBuffer.writeByte(bytes.size.toByte())
            tagBuffer.write(bytes, 0, bytes.size)
        }
        check(!builder.hasMetadata) { "Metadata already provided" }
        builder.metadata = tagBuffer
        builder.hasMetadata = true
        builder.build()
    } catch (e: Throwable) {
        builder.close()
        throw e
    }
    val responses = client.request(request)
    CollectorChecks.ensureActive(collector)
    responses.collect(ResponseForwarder(collector, this))
}
