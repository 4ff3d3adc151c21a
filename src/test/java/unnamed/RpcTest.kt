/*
 * Drives request-response, fire-and-forget, request-stream and frame-writing code against an
 * RpcEndpoint whose Connector always hands out the same RpcPeer. JUnit Jupiter creates a new
 * instance for each test by default, so codec, peer and endpoint are fresh per test. The
 * assertions expect each reply to be the route name, a colon and the payload. On stream routes, a
 * payload with spaces is expected to come back as one reply per word. Fire-and-forget requests are
 * checked through the list the peer records.
 */
package unnamed

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RpcTest {
    private val codec = Codec()
    private val peer = RpcPeer(codec)
    /**
     * The Connector returns the single peer, so what it delivered can be inspected after the
     * calls.
     */
    private val endpoint = RpcEndpoint(codec, Connector { peer })

    @Test
    fun requestResponseDecodesEachRoutesReply() = runBlocking<Unit> {
        val sender = RequestSender(endpoint)
        // Each sender method uses its own route, so the expected prefix changes with the method,
        // as in "request:a" and "query:b".
        assertEquals(RequestResponse("request:a"), sender.sendRequest(RequestMessage("a")))
        assertEquals(QueryResponse("query:b"), sender.sendQuery(QueryRequest("b")))
        assertEquals(CommandResponse("command:c"), sender.sendCommand(CommandRequest("c")))
        assertEquals(EventResponse("event:d"), sender.sendEvent(EventRequest("d")))
        assertEquals(StreamResponse("stream:e"), sender.sendStream(StreamRequest("e")))
        assertEquals(BatchResponse("batch:f"), sender.sendBatch(BatchRequest("f")))
        assertEquals(PingResponse("ping:g"), sender.sendPing(PingRequest("g")))
        val tagged = TaggedMessageCodec(endpoint)
        assertEquals(SendResponse("send:h"), tagged.send(SendRequest("h")))
        assertEquals(FetchResponse("fetch:i"), tagged.exchange(FetchRequest("i")))
        val caller = SuspendingRpcCaller(endpoint)
        assertEquals(ResponseSerializer("call:j"), caller.invokeRequest(CallRequest("j")))
        assertEquals(StreamResponseSerializer("secondCall:k"), caller.invokeStreamRequest(SecondCallRequest("k")))
        assertEquals(MetadataResponse("metadata:l"), MetadataFetcher(endpoint).fetchMetadata(MetadataRequest("l")))
    }

    @Test
    fun fireAndForgetDeliversBothRequests() = runBlocking<Unit> {
        val writer = TagMetadataWriter2(endpoint)
        writer.writeMetadata(DataRequest("x"))
        writer.writeMetadata(SimpleRequest("y"))
        // Both requests are expected in call order, and neither gets a reply.
        assertEquals(listOf(DataRequest("x"), SimpleRequest("y")), peer.delivered)
    }

    @Test
    fun requestStreamsForwardDecodedReplies() = runBlocking<Unit> {
        // The collector of the surrounding flow receives the replies. The payload "a b" gives
        // "upload:a" and "upload:b".
        val upload = flow { MetadataUploadCoroutine(RpcRoute("upload"), RequestMessage("a b"), endpoint).run(this) }
        assertEquals(listOf(StreamResponse("upload:a"), StreamResponse("upload:b")), upload.toList())
        val tags = flow<Any?> { with(MetadataWriter2(RpcRoute("tags"), TagData("c"), endpoint)) { writeMetadata() } }
        assertEquals(listOf<Any?>(StreamResponse("tags:c")), tags.toList())
        // The endpoint emits straight into this flow's collector, one StreamResponse per word of
        // "d e".
        val channel = flow { endpoint.writeMetadata(this, Metadata("d e"), RpcRoute("metadataStream")) }
        assertEquals(listOf(StreamResponse("metadataStream:d"), StreamResponse("metadataStream:e")), channel.toList())

        val payloads = mutableListOf<PayloadBuilder>()
        // The forwarder encodes each collected Request into a PayloadBuilder and passes it to the
        // callback. Decoding that payload with the same codec must give the original back.
        flowOf(Request("f")).collect(SerializingForwarder({ payloads += it }, codec))
        assertEquals(Request("f"), codec.decode(Request.serializer(), payloads.single().data))

        val fired = mutableListOf<SyncRequest>()
        val schema = PayloadBuilder().apply { writeData(codec.encode(SyncPayload.serializer(), SyncPayload())) }
        // A connection that is not legacy, with a single status update, and a session state that
        // emits 1 and then 2.
        val session = Session(object : SessionConnection {
            override fun isLegacy() = false
            override fun statusUpdates() = flowOf(ConnectionStatus(Unit))
        }, SessionState(flowOf(1, 2)))
        // syncState is expected to pass on the session's state values and to fire exactly one
        // SyncRequest through the callback.
        val synced = flow { syncState({ fired += it }, codec, schema, ContextHolder(session)) }.toList()
        assertEquals(listOf<Any?>(1, 2), synced)
        assertEquals(listOf(SyncRequest), fired)
    }

    @Test
    fun tagLengthMustBe1To255() = runBlocking<Unit> {
        // The route is 256 characters, one past the 1..255 limit. The check runs only when the
        // flow is collected, so the error comes out of toList.
        val long = RpcRoute("t".repeat(256))
        val e = assertThrows<IllegalArgumentException> { flow<Any?> { endpoint.writeMetadata(this, Metadata("a"), long) }.toList() }
        assertEquals("Tag length must be in range 1..255 but was '256'", e.message)
    }

    @Test
    fun metadataIsSetOnlyOnce() {
        // A second metadata block in the same Headers must be rejected.
        val e = assertThrows<IllegalStateException> { Headers { data(byteArrayOf(1)); metadata { tag("a") }; metadata { tag("b") } } }
        assertEquals("Metadata already provided", e.message)
    }

    @Test
    fun framesCarryStreamIdTypeAndFlags() = runBlocking<Unit> {
        val chunks = mutableListOf<ByteArray>()
        // writeChunk is overridden so that each packet written for stream 7 is captured as bytes.
        val writer = object : PayloadWriter(7, DefaultDispatcherProvider()) {
            override suspend fun writeChunk(packet: MetadataBuffer) {
                chunks += packet.toByteArray()
            }
        }
        writer.sendEndMarker()
        // stream 7, then Payload (10) << 10 | complete (64)
        assertArrayEquals(byteArrayOf(0, 0, 0, 7, 0x28, 0x40), chunks.single())
        val tagged = Headers { data(byteArrayOf(9)); metadata { tag("r") } }
        // A Cancel frame is expected to refuse headers that carry metadata.
        val e = assertThrows<IllegalStateException> { runBlocking { writer.writeFragmented(FrameType.Cancel, tagged, true, 0) } }
        assertEquals("bad value for metadata flag", e.message)

        var next: Frame? = null
        // awaitFrame returns whatever next holds. While next is null, establishConnection must
        // throw IllegalStateException.
        val connector = object : FrameConnector(Connection()) {
            override fun createSession(frame: PayloadBuilder, sessionOptions: SessionOptions) = error("unused")
            override suspend fun startStream(streamRequest: StreamRequest) = null
            override suspend fun handleFrame(frame: Frame) = null
            override suspend fun awaitFrame() = next
        }
        assertThrows<IllegalStateException> { runBlocking { connector.establishConnection() } }
        next = PayloadFrame(FrameType.Payload, 0, false, true, false, 0, PayloadBuilder.Empty)
        // Once a frame is available, establishConnection returns that same frame.
        assertEquals(next, connector.establishConnection())
    }
}
