package unnamed

abstract class PayloadWriter(
    val chunkSize: Int,
    dispatcher: kz0
) {
    suspend fun writeFrame(frame: iz0) {
        if (!frame.f().x && St0.a(frame.b(), 256)) throw IllegalStateException("bad value for metadata flag")
        val packet = Wf()
        packet.b(frame.c())
        // The type code goes above bit 10 and the flags take the low 10 bits. For example, code 5
        // with flags 256 gives 5376.
        packet.a(((frame.f().c shl 10) or frame.b()).toShort())
        frame.a(packet)
        writeChunk(packet)
    }

    abstract suspend fun writeChunk(header: Wf)

    suspend fun sendEndMarker() {
        writeFrame(dy2(qz0.Payload, chunkSize, false, true, false, 0, WV1.b))
    }

    suspend fun writeFragmented(type: qz0, payload: XV1, complete: Boolean, id: Int) {
        writeFrame(dy2(type, chunkSize, false, complete, true, id, payload))
    }
}
