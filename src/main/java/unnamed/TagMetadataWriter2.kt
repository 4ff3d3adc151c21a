/*
 * Encodes a request with the endpoint's codec, adds its route path as length-prefixed tag
 * metadata, builds a payload and sends it on a newly connected socket. Both overloads run the same
 * steps and differ only in request type, serializer and route object. The builder is closed only
 * when a step inside the try throws.
 */
package unnamed

class TagMetadataWriter2(private val store: RpcEndpoint) {
    suspend fun writeMetadata(request: DataRequest) {
        val route = DataRequestRoute
        val socket = store.connection.connect()
        val format = store.codec
        val builder = PayloadBuilder()
        val output = try {
            builder.writeData(format.encode(DataRequest.serializer(), request))
            val tags = listOf(route.path())
            for (tag in tags) {
                // Rejects an empty tag or one longer than 255 characters before any byte reaches
                // the metadata buffer.
                require(tag.length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
            }
            // Each tag is written as a length byte followed by its UTF-8 bytes
            val packet = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                // For a 12-byte path this writes the byte 0x0C, then those 12 bytes.
                packet.writeByte(bytes.size.toByte())
                packet.write(bytes, 0, bytes.size)
            }
            // Metadata may be set only once per builder; a second attempt throws and the catch
            // below closes the builder.
            check(!builder.hasMetadata) { "Metadata already provided" }
            builder.metadata = packet
            builder.hasMetadata = true
            builder.build()
        } catch (e: Throwable) {
            builder.close()
            throw e
        }
        // Sending runs outside the try, so a send failure does not close the builder here.
        socket.send(output)
    }

    suspend fun writeMetadata(request: SimpleRequest) {
        val route = SimpleRequestRoute
        val socket = store.connection.connect()
        val format = store.codec
        val builder = PayloadBuilder()
        val output = try {
            builder.writeData(format.encode(SimpleRequest.serializer(), request))
            val tags = listOf(route.path())
            for (tag in tags) {
                require(tag.length in 1..255) { "Tag length must be in range 1..255 but was '${tag.length}'" }
            }
            // Each tag is written as a length byte followed by its UTF-8 bytes
            val packet = MetadataBuffer()
            for (tag in tags) {
                val bytes = tag.encodeToByteArray()
                packet.writeByte(bytes.size.toByte())
                packet.write(bytes, 0, bytes.size)
            }
            check(!builder.hasMetadata) { "Metadata already provided" }
            builder.metadata = packet
            builder.hasMetadata = true
            builder.build()
        } catch (e: Throwable) {
            builder.close()
            throw e
        }
        socket.send(output)
    }
}
