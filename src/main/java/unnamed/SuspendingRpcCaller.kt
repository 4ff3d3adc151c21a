/*
 * Makes a single request-response call: the request is encoded with the endpoint's codec, the
 * method path is attached as a metadata tag, the payload is sent over a newly connected transport,
 * and the reply's data is decoded. Both methods follow the same steps and differ only in request
 * type, method descriptor and response serializer. The payload builder is closed only when
 * building fails; otherwise the built message goes to the transport.
 */
package unnamed

class SuspendingRpcCaller(val endpoint: RpcEndpoint) : RpcInvoker {

    override suspend fun invokeRequest(request: CallRequest): Response {
        val format = endpoint.codec
        val transport = endpoint.connection.connect()
        val builder = PayloadBuilder()
        val message = try {
            builder.writeData(endpoint.codec.encode(CallRequest.serializer(), request))
            val tags = arrayOf(PrimaryMethodDescriptor.path()).toList()
            for (tag in tags) {
                // The check counts characters and runs for every tag before any tag is written, so
                // a bad tag fails before any metadata is built.
                require(tag.length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
            }
            // Each tag is written as a length byte followed by its bytes
            val tagBuffer = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                // For a 12-character ASCII path, this writes the byte 12 and then those 12 bytes.
                tagBuffer.writeByte(bytes.size.toByte())
                tagBuffer.write(bytes, 0, bytes.size)
            }
            // Metadata may be set only once per builder; a second attempt throws
            // IllegalStateException.
            check(!builder.hasMetadata) { "Metadata already provided" }
            builder.metadata = tagBuffer
            builder.hasMetadata = true
            builder.build()
        } catch (e: Throwable) {
            // Closing frees the builder if encoding or building fails, and the original exception
            // is then rethrown unchanged.
            builder.close()
            throw e
        }
        val frame = transport.requestResponse(message)
        val payload = PayloadExtractor.extract(frame, -1, format)
        return format.decode(ResponseSerializer.serializer(), payload)
    }

    /**
     * Follows the same steps as invokeRequest, but uses the secondary descriptor's path and the
     * stream response serializer.
     */
    suspend fun invokeStreamRequest(request: SecondCallRequest): Response {
        val format = endpoint.codec
        val transport = endpoint.connection.connect()
        val builder = PayloadBuilder()
        val message = try {
            builder.writeData(endpoint.codec.encode(SecondCallRequest.serializer(), request))
            val tags = arrayOf(SecondaryMethodDescriptor.path()).toList()
            for (tag in tags) {
                require(tag.length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
            }
            // Each tag is written as a length byte followed by its bytes
            val tagBuffer = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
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
        val frame = transport.requestResponse(message)
        val payload = PayloadExtractor.extract(frame, -1, format)
        return format.decode(StreamResponseSerializer.serializer(), payload)
    }
}
