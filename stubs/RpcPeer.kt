// Stands in for the RPC server on the far side of the connection: it routes each payload by its
// routing tag, decodes the request with that route's type and answers with that route's response
// type (one reply, a stream of replies, or none), computed from the request it received.
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.serialization.KSerializer

class RpcPeer(private val codec: Codec) : StreamTransport {
    /** The fire-and-forget requests received, decoded, in arrival order. */
    val delivered = mutableListOf<Any>()

    /** The payload's routing tag: its metadata's length byte, then that many UTF-8 bytes. */
    private fun route(payload: PayloadBuilder): String {
        val metadata = payload.metadata!!.toByteArray()
        return metadata.decodeToString(1, 1 + (metadata[0].toInt() and 0xFF))
    }

    private fun <Q> decode(serializer: KSerializer<Q>, payload: PayloadBuilder): Q = codec.decode(serializer, payload.data)

    private fun <R> reply(serializer: KSerializer<R>, value: R) = PayloadBuilder().apply { writeData(codec.encode(serializer, value)) }

    /** Answers `route:text` in the route's response type. */
    override suspend fun requestResponse(payload: PayloadBuilder): PayloadBuilder {
        val route = route(payload)
        fun <Q> text(serializer: KSerializer<Q>, read: (Q) -> String) = "$route:" + read(decode(serializer, payload))
        return when (route) {
            "request" -> reply(RequestResponse.serializer(), RequestResponse(text(RequestMessage.serializer()) { it.text }))
            "query" -> reply(QueryResponse.serializer(), QueryResponse(text(QueryRequest.serializer()) { it.text }))
            "command" -> reply(CommandResponse.serializer(), CommandResponse(text(CommandRequest.serializer()) { it.text }))
            "event" -> reply(EventResponse.serializer(), EventResponse(text(EventRequest.serializer()) { it.text }))
            "stream" -> reply(StreamResponse.serializer(), StreamResponse(text(StreamRequest.serializer()) { it.text }))
            "batch" -> reply(BatchResponse.serializer(), BatchResponse(text(BatchRequest.serializer()) { it.text }))
            "ping" -> reply(PingResponse.serializer(), PingResponse(text(PingRequest.serializer()) { it.text }))
            "send" -> reply(SendResponse.serializer(), SendResponse(text(SendRequest.serializer()) { it.text }))
            "fetch" -> reply(FetchResponse.serializer(), FetchResponse(text(FetchRequest.serializer()) { it.text }))
            "call" -> reply(ResponseSerializer.serializer(), ResponseSerializer(text(CallRequest.serializer()) { it.text }))
            "secondCall" -> reply(StreamResponseSerializer.serializer(), StreamResponseSerializer(text(SecondCallRequest.serializer()) { it.text }))
            "metadata" -> reply(MetadataResponse.serializer(), MetadataResponse(text(MetadataRequest.serializer()) { it.text }))
            else -> error("No route '$route'")
        }
    }

    /** Answers one [StreamResponse] `route:word` per word of the request's text. */
    override fun request(payload: PayloadBuilder): Flow<PayloadBuilder> {
        val route = route(payload)
        val text = when (route) {
            "upload" -> decode(RequestMessage.serializer(), payload).text
            "tags" -> decode(TagData.serializer(), payload).text
            "metadataStream" -> decode(Metadata.serializer(), payload).text
            else -> error("No route '$route'")
        }
        return text.split(" ").map { reply(StreamResponse.serializer(), StreamResponse("$route:$it")) }.asFlow()
    }

    /** Keeps the decoded request; nothing is answered. */
    override suspend fun send(payload: PayloadBuilder) {
        delivered += when (val route = route(payload)) {
            "data" -> decode(DataRequest.serializer(), payload)
            "simple" -> decode(SimpleRequest.serializer(), payload)
            else -> error("No route '$route'")
        }
    }
}
