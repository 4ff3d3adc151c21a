package unnamed

internal suspend fun ChannelRpcEndpoint.writeMetadata(
    collector: ValueCollector<Any?>,
    metadata: Metadata,
    tags: Tags
) {
    DebugFlags.ENABLE
    val client = channel.open()
    val builder = RequestBuilder()
    val request = try {
        builder.setData(codec.encode(Metadata.serializer(), metadata))
        val tagList = listOf(tags.asString())
        for (tag in tagList) {
            // Each length is written as one prefix byte, so tags must be 1..255 long.
            require(tag.length in 1..255) {
                "Tag length must be in range 1..255 but was '${tag.length}'"
            }
        }
        val frame = Frame()
        for (tag in tagList) {
            val bytes = TagBytes.of(tag)
            // A 3-byte tag is written as the byte 3 followed by those 3 bytes.
            frame.writeByte(bytes.size.toByte())
            frame.write(bytes, 0, bytes.size)
        }
        check(!builder.metadataProvided) { "Metadata already provided" }
        builder.metadata = frame
        builder.metadataProvided = true
        builder.build()
    } catch (e: Throwable) {
        // Any failure before build closes the builder, then propagates.
        builder.close()
        throw e
    }
    val responses = client.request(request)
    collector.ensureActive()
    responses.collect(ResponseCollector(collector, this))
}
