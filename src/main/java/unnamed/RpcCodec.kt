package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** Turns values into JSON bytes and back; the wire format of the RPC payloads and the discovery announcements. */
class Codec {
    fun <T> encode(serializer: KSerializer<T>, value: T): ByteArray =
        Json.encodeToString(serializer, value).encodeToByteArray()

    /**
     * Bytes are read as UTF-8 with the default Json settings, so an unknown key fails with
     * SerializationException.
     */
    fun <T> decode(serializer: KSerializer<T>, bytes: ByteArray): T =
        Json.decodeFromString(serializer, bytes.decodeToString())
}
