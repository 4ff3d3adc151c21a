package unnamed

internal class MetadataUploadCoroutine(
  private val source: CallDescriptor,
  private val request: RequestMessage,
  private val context: RpcEndpoint
) {
  suspend fun run(
    collector: ValueCollector
  ) {
    val stream: StreamTransport = context.transportProvider.get()
    val codec: PayloadCodec = context.codec
    val internalBuffer = UploadStreamBuilder()

    val built: UploadStreamBuilder = try {
      MetadataWriter.write(
        buffer = internalBuffer,
        payload = codec.encode(
          serializer = MetadataPayload.serializer(),
          msg = request
        )
      )

      val header: String = source.tag()

      val output: List<String> = listOf(header)

      output.forEach { entry ->
        require(value = entry.length in 1..255) {
          "Tag length must be in range 1..255 but was '${entry.length}'"
        };
      };

      val prefix = MetadataBuffer()

      for (key in output) {
        val metadataHeader: ByteArray = Utf8Encoder.encode(key)

        // Each tag is written as a one-byte size followed by its UTF-8 bytes; a three-byte tag
        // gives 3, then those three bytes.
        prefix.writeByte(metadataHeader.size.toByte())
        prefix.write(metadataHeader, 0, metadataHeader.size)
      }

      // Metadata may be set only once per builder; a second attempt throws IllegalStateException.
      check(!internalBuffer.metadataProvided) { "Metadata already provided" }
      internalBuffer.metadata = prefix
      internalBuffer.metadataProvided = true
      internalBuffer.build()
    } catch (error: Throwable) {
      // The builder is only released here when building fails.
      internalBuffer.close()
      throw error
    }

    val responses = stream.open(built)
    // Confirms the collector is still active before any response is forwarded to it.
    CollectorChecks.ensureActive(collector)
    responses.collect(
      ResponseForwarder(
        collector,
        context
      )
    )
  }
}
