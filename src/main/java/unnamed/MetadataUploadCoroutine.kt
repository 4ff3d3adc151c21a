/*
 * Encodes the request and attaches a metadata block that holds the route path as a length-prefixed
 * tag. It then sends the result over a new connection and forwards each response to the collector.
 */
package unnamed

internal class MetadataUploadCoroutine(
  private val source: RpcRoute,
  private val request: RequestMessage,
  private val context: RpcEndpoint
) {
  suspend fun run(
    collector: ValueCollector<Any?>
  ) {
    val stream: StreamTransport = context.connection.connect()
    val codec: Codec = context.codec
    val builder = PayloadBuilder()

    val built: PayloadBuilder = try {
      builder.writeData(
        payload = codec.encode(
          serializer = RequestMessage.serializer(),
          value = request
        )
      )

      val header: String = source.path()

      val tags: List<String> = listOf(header)

      tags.forEach { entry ->
        require(value = entry.length in 1..255) {
          "Tag length must be in range 1..255 but was '${entry.length}'"
        }
      }

      val tagBuffer = MetadataBuffer()

      for (key in tags) {
        val bytes: ByteArray = key.encodeToByteArray()

        // Each tag is one length byte followed by its UTF-8 bytes, so a 5-character ASCII path
        // takes 6 bytes.
        tagBuffer.writeByte(bytes.size.toByte())
        tagBuffer.write(bytes, 0, bytes.size)
      }

      // Metadata may be set only once per builder.
      check(!builder.hasMetadata) { "Metadata already provided" }
      builder.metadata = tagBuffer
      builder.hasMetadata = true
      builder.build()
    } catch (error: Throwable) {
      // The builder is only released here when building fails.
      builder.close()
      throw error
    }

    val responses = stream.request(built)
    // Checked after the request is issued and before any response is collected.
    CollectorChecks.ensureActive(collector)
    responses.collect(
      ResponseForwarder(
        collector,
        context
      )
    )
  }
}
