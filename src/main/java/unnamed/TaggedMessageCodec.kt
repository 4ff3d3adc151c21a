/*
 * Implements two RPC calls with one request-response sequence: encode the request with the backend
 * codec, attach its route path as length-prefixed metadata, send it on a channel connected per
 * call, and decode the reply with that codec. A failed build closes the payload builder.
 */
package unnamed

public final class TaggedMessageCodec(private val backend: RpcEndpoint) : RpcService {
    public override suspend fun send(request: SendRequest): DecodedResponse {
        val route = SendRoute
        val format = backend.codec
        val channel = backend.connection.connect()
        val builder = PayloadBuilder()
        val payload = try {
            builder.writeData(format.encode(SendRequest.serializer(), request))
            val tags = listOf(route.path())
            for (tag in tags) {
                val length = tag.length
                // Length is counted in characters; an empty path or one of 256 or more characters
                // throws before any metadata is written.
                if (1 > length || length >= 256) {
                    throw IllegalArgumentException("Tag length must be in range 1..255 but was '" + tag.length + "'")
                }
            }
            // Routing tags are written as length-prefixed UTF-8 strings.
            val metadata = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                // Each tag becomes one length byte holding its UTF-8 byte count followed by those
                // bytes, e.g. the path "a.b" is written as 3 then its three bytes.
                metadata.writeByte(bytes.size.toByte())
                metadata.write(bytes, 0, bytes.size)
            }
            // A builder accepts metadata only once, and the flag set below marks it as given.
            if (builder.hasMetadata) {
                throw IllegalStateException("Metadata already provided")
            }
            builder.metadata = metadata
            builder.hasMetadata = true
            builder.build()
        } catch (e: Throwable) {
            // Closing on failure keeps a half-built builder from being left open; the original
            // exception is rethrown unchanged.
            builder.close()
            throw e
        }
        val response = channel.requestResponse(payload)
        val bytes = PayloadExtractor.extract(response, -1, format)
        return format.decode(SendResponse.serializer(), bytes)
    }

    /**
     * Same sequence as send, with the fetch route and Fetch serializers; changes to the framing
     * must be made in both methods.
     */
    public override suspend fun exchange(fetchRequest: FetchRequest): DecodedResponse {
        val route = FetchRoute
        val format = backend.codec
        val channel = backend.connection.connect()
        val builder = PayloadBuilder()
        val payload = try {
            builder.writeData(format.encode(FetchRequest.serializer(), fetchRequest))
            val tags = listOf(route.path())
            for (tag in tags) {
                val length = tag.length
                if (1 > length || length >= 256) {
                    throw IllegalArgumentException("Tag length must be in range 1..255 but was '" + tag.length + "'")
                }
            }
            // Routing tags are written as length-prefixed UTF-8 strings.
            val metadata = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                metadata.writeByte(bytes.size.toByte())
                metadata.write(bytes, 0, bytes.size)
            }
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
        val response = channel.requestResponse(payload)
        val bytes = PayloadExtractor.extract(response, -1, format)
        return format.decode(FetchResponse.serializer(), bytes)
    }

}
