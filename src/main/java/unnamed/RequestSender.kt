/*
 * Turns each of seven request kinds into one routed request-response exchange, all built the same
 * way. Each send method takes the codec and a fresh transport from the shared RpcEndpoint. It
 * encodes its argument, wraps the bytes in Headers tagged with its descriptor's path, and awaits
 * the reply. It then extracts the reply's payload bytes and decodes them with the response
 * serializer for that kind. The methods share no state beyond the endpoint, so they can be called
 * in any order.
 */
package unnamed

// Sends each request over a routed request-response call: the encoded request is the payload data,
// the route is the single routing tag in the metadata, and the reply is decoded into its response type.
class RequestSender (val context: RpcEndpoint) {
  suspend fun sendRequest(request: RequestMessage): Response {
    // The descriptor is read only for its path, which becomes the routing tag.
    val route = RequestDescriptor

    // The same codec encodes the request and decodes the reply, so both directions use one format.
    val packetCodec = context.codec
    // connect is called on every send rather than held by the class, so no transport is
    // shared across calls.
    val transport = context.connection.connect()

    // Encoding comes before Headers is built because the data block needs the finished bytes.
    val requestBytes = packetCodec.encode(RequestMessage.serializer(), request)

    val headers = Headers {
      data(requestBytes)
      metadata {
        tag(route.path())
      }
    }

    // The call suspends until the reply arrives, and any exception here leaves the method before
    // decoding starts.
    val response = transport.requestResponse(headers)
    // Only the extracted bytes, not the raw response, are passed to decode.
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    // The decoded RequestResponse is returned as Response, so it must be a Response subtype.
    return packetCodec.decode(RequestResponse.serializer(), responseBytes)
  }

  /**
   * The steps are those of sendRequest. Only the descriptor and the two serializers differ, so a
   * change to the flow must be repeated in every method.
   */
  suspend fun sendQuery(query: QueryRequest): Response {
    val route = QueryDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(QueryRequest.serializer(), query)

    val headers = Headers {
      data(requestBytes)
      metadata {
        tag(route.path())
      }
    }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    return packetCodec.decode(QueryResponse.serializer(), responseBytes)
  }

  suspend fun sendCommand(command: CommandRequest): Response {
    val route = CommandDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(CommandRequest.serializer(), command)

    val headers = Headers {
      data(requestBytes)
      metadata {
        tag(route.path())
      }
    }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    return packetCodec.decode(CommandResponse.serializer(), responseBytes)
  }

  suspend fun sendEvent(event: EventRequest): Response {
    val route = EventDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(EventRequest.serializer(), event)

    val headers = Headers {
      data(requestBytes)
      metadata {
        tag(route.path())
      }
    }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    return packetCodec.decode(EventResponse.serializer(), responseBytes)
  }

  suspend fun sendStream(stream: StreamRequest): Response {
    val route = StreamDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(StreamRequest.serializer(), stream)

    // This one-line form builds the same Headers as the block form above.
    val headers = Headers { data(requestBytes); metadata { tag(route.path()) } }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    return packetCodec.decode(StreamResponse.serializer(), responseBytes)
  }

  suspend fun sendBatch(batch: BatchRequest): Response {
    val route = BatchDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(BatchRequest.serializer(), batch)

    val headers = Headers { data(requestBytes); metadata { tag(route.path()) } }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    return packetCodec.decode(BatchResponse.serializer(), responseBytes)
  }

  suspend fun sendPing(ping: PingRequest): Response {
    val route = PingDescriptor

    val packetCodec = context.codec
    val transport = context.connection.connect()

    val requestBytes = packetCodec.encode(PingRequest.serializer(), ping)

    val headers = Headers { data(requestBytes); metadata { tag(route.path()) } }

    val response = transport.requestResponse(headers)
    val responseBytes = PayloadExtractor.extract(response, -1, packetCodec)

    // Nothing checks that the route's reply matches PingResponse before this decode.
    return packetCodec.decode(PingResponse.serializer(), responseBytes)
  }
}
