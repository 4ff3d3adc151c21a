/*
 * Makes one metadata call over the endpoint's connection. The request is encoded with the endpoint
 * codec and routed by the single tag from MetadataRoute's path. It is then sent as a
 * request-response, and the reply bytes are decoded as MetadataResponse with that same codec.
 */
package unnamed

class MetadataFetcher(@JvmField val storage: RpcEndpoint) {
    suspend fun fetchMetadata(request: MetadataRequest): MetadataResult {
        val endpoint = storage
        val route: RpcRoute = MetadataRoute
        val format = endpoint.codec
        val socket = endpoint.connection.connect()
        val builder = PayloadBuilder()
        // If any step of building the payload throws, the builder is closed before the error is
        // rethrown, but once build() succeeds the payload is handed on unclosed.
        val payload = try {
            builder.writeData(format.encode(MetadataRequest.serializer(), request))
            val tags = listOf(route.path())
            for (tag in tags) {
                val length = tag.length
                // An empty tag or one longer than 255 characters is rejected before any metadata
                // is written.
                require(length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
            }
            // Each routing tag is written as a length byte followed by its bytes
            val metadata = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                metadata.writeByte(bytes.size.toByte())
                metadata.write(bytes, 0, bytes.size)
            }
            // A builder that already has metadata makes the call fail rather than being
            // overwritten.
            if (builder.hasMetadata) {
                throw IllegalStateException("Metadata already provided")
            }
            builder.metadata = metadata
            builder.hasMetadata = true
            builder.build()
        } catch (e: Throwable) {
            builder.close()
            throw e
        }
        val response = socket.requestResponse(payload)
        val bytes = PayloadExtractor.extract(response, -1, format)
        return format.decode(MetadataResponse.serializer(), bytes)
    }
}
