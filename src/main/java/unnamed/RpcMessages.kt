/*
 * Declares the RPC routes as singleton objects, each naming the routing tag a payload carries,
 * along with the service interfaces and the serializable request and reply messages. Every message
 * class holds one `text` field, so `Codec` turns any of them into the same JSON shape. Replies are
 * subtypes of the sealed `Response`.
 */
package unnamed

import kotlinx.serialization.Serializable

/** A route of the RPC peer; its path is the routing tag a payload carries. */
open class RpcRoute(private val path: String) {
    fun path(): String = path
}

/**
 * Each path is short ASCII text, so as a tag it passes the 1..255 check in
 * `HeadersScope.metadata`, and its UTF-8 size fits the one length byte; for example, "secondCall"
 * is written as length byte 10 followed by 10 bytes.
 */
object RequestDescriptor : RpcRoute("request")
object QueryDescriptor : RpcRoute("query")
object CommandDescriptor : RpcRoute("command")
object EventDescriptor : RpcRoute("event")
object StreamDescriptor : RpcRoute("stream")
object BatchDescriptor : RpcRoute("batch")
object PingDescriptor : RpcRoute("ping")
object SendRoute : RpcRoute("send")
object FetchRoute : RpcRoute("fetch")
object PrimaryMethodDescriptor : RpcRoute("call")
object SecondaryMethodDescriptor : RpcRoute("secondCall")
object MetadataRoute : RpcRoute("metadata")
object DataRequestRoute : RpcRoute("data")
object SimpleRequestRoute : RpcRoute("simple")

interface RpcService {
    suspend fun send(request: SendRequest): DecodedResponse

    suspend fun exchange(fetchRequest: FetchRequest): DecodedResponse
}

interface RpcInvoker {
    suspend fun invokeRequest(request: CallRequest): Response
}

/** A reply of the RPC peer, decoded with its route's response type. */
sealed interface Response

/**
 * Both aliases are the sealed `Response` type itself, so `send`, `exchange` and `invokeRequest`
 * all return one of the `Response` classes below.
 */
typealias DecodedResponse = Response
typealias MetadataResult = Response

/**
 * With `Codec`, `RequestMessage("hi")` encodes to the JSON `{"text":"hi"}`.
 */
@Serializable data class RequestMessage(val text: String)
@Serializable data class QueryRequest(val text: String)
@Serializable data class CommandRequest(val text: String)
@Serializable data class EventRequest(val text: String)
@Serializable data class StreamRequest(val text: String)
@Serializable data class BatchRequest(val text: String)
@Serializable data class PingRequest(val text: String)
@Serializable data class SendRequest(val text: String)
@Serializable data class FetchRequest(val text: String)
@Serializable data class CallRequest(val text: String)
@Serializable data class SecondCallRequest(val text: String)
@Serializable data class MetadataRequest(val text: String)
@Serializable data class DataRequest(val text: String)
@Serializable data class SimpleRequest(val text: String)
@Serializable data class TagData(val text: String)
@Serializable data class Metadata(val text: String)
@Serializable data class Request(val text: String)

/**
 * The JSON carries no type tag, so the serializer passed to `decode` alone picks the class;
 * `ResponseForwarder`, for example, always decodes into `StreamResponse`.
 */
@Serializable data class RequestResponse(val text: String) : Response
@Serializable data class QueryResponse(val text: String) : Response
@Serializable data class CommandResponse(val text: String) : Response
@Serializable data class EventResponse(val text: String) : Response
@Serializable data class StreamResponse(val text: String) : Response
@Serializable data class BatchResponse(val text: String) : Response
@Serializable data class PingResponse(val text: String) : Response
@Serializable data class SendResponse(val text: String) : Response
@Serializable data class FetchResponse(val text: String) : Response
@Serializable data class ResponseSerializer(val text: String) : Response
@Serializable data class StreamResponseSerializer(val text: String) : Response
@Serializable data class MetadataResponse(val text: String) : Response
