package unnamed

/** The kinds of frame: [code] goes into the frame header, [canHaveMetadata] says whether one may carry metadata. */
enum class FrameType(val code: Int, val canHaveMetadata: Boolean) {
    RequestResponse(0x04, true),
    RequestFnF(0x05, true),
    RequestStream(0x06, true),
    RequestChannel(0x07, true),
    /**
     * Cancel carries no payload, so it takes no metadata.
     */
    Cancel(0x09, false),
    Payload(0x0A, true),
}

/** A frame of one stream: its header fields and the body it writes after them. */
interface Frame {
    val type: FrameType
    val streamId: Int
    val flags: Int

    fun writeSelf(packet: MetadataBuffer)
}

/** A frame carrying a payload (a request or one of its replies). */
class PayloadFrame(
    override val type: FrameType,
    override val streamId: Int,
    val follows: Boolean,
    val complete: Boolean,
    val next: Boolean,
    val initialRequest: Int,
    val payload: PayloadBuilder,
) : Frame {
    /**
     * Bits: 256 for metadata, 128 for follows, 64 for complete, 32 for next. For example metadata
     * plus complete gives 320.
     */
    override val flags: Int
        get() = (if (payload.hasMetadata) 256 else 0) or (if (follows) 128 else 0) or
            (if (complete) 64 else 0) or (if (next) 32 else 0)

    /** Writes the initial request count (when set), the metadata with its 3-byte length, then the data. */
    override fun writeSelf(packet: MetadataBuffer) {
        // A count of zero or less writes nothing, so only frames that set it get the 4 bytes.
        if (initialRequest > 0) packet.writeInt(initialRequest)
        payload.metadata?.let {
            val bytes = it.toByteArray()
            // A 3-byte big-endian length: for example 70000 (0x011170) is written as 01 11 70. It
            // holds sizes below 16,777,216.
            packet.writeByte((bytes.size shr 16).toByte())
            packet.writeShort(bytes.size.toShort())
            packet.write(bytes, 0, bytes.size)
        }
        // The data gets no length of its own and follows the metadata.
        packet.write(payload.data, 0, payload.data.size)
    }
}

/** The connection-level side of a frame connection. */
class Connection {
    /** Takes [frame] as the first frame of stream [streamId]; a frame of another stream fails. */
    fun create(streamId: Int, frame: Frame): Frame {
        // A frame of another stream throws IllegalStateException.
        check(frame.streamId == streamId) { "Expected a frame of stream $streamId but got stream ${frame.streamId}" }
        return frame
    }
}
