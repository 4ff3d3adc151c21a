/*
 * Serializes frames for one stream and hands each finished buffer to the subclass's writeChunk.
 * Every frame gets an int stream id and a short header before its own body.
 */
package unnamed

abstract class PayloadWriter(
    val streamId: Int,
    dispatcher: DispatcherProvider
) {
    suspend fun writeFrame(frame: Frame) {
        // A type that cannot carry metadata is rejected when flag bit 256 is set.
        if (!frame.type.canHaveMetadata && (frame.flags and 256) == 256) throw IllegalStateException("bad value for metadata flag")
        val packet = MetadataBuffer()
        packet.writeInt(frame.streamId)
        // The type code is shifted above the flags, so code 3 with flags 256 gives 3072 or 256 =
        // 3328.
        packet.writeShort(((frame.type.code shl 10) or frame.flags).toShort())
        frame.writeSelf(packet)
        writeChunk(packet)
    }

    abstract suspend fun writeChunk(packet: MetadataBuffer)

    suspend fun sendEndMarker() {
        writeFrame(PayloadFrame(FrameType.Payload, streamId, false, true, false, 0, PayloadBuilder.Empty))
    }

    suspend fun writeFragmented(type: FrameType, payload: PayloadBuilder, complete: Boolean, initialRequest: Int) {
        writeFrame(PayloadFrame(type, streamId, false, complete, true, initialRequest, payload))
    }
}
