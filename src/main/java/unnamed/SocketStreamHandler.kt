/*
 * Moves messages over a socket in two loops. readLoop parses delimited incoming messages and sends
 * each to the event sink; writeLoop collects the backend's events into a frame writer on the
 * output stream.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import unnamed.ipc.IncomingMessage

class SocketStreamHandler(
    private val reader: EventSink,
    private val writer: CaptureBackend,
    val dispatchers: ClientConfig,
) {
    suspend fun readLoop(socket: Socket) {
        val bufferedSource: InputStream = socket.getInputStream()
        bufferedSource.use {
            while (true) {
                val message = try {
                    MessageParser.parseDelimited(IncomingMessage.getDefaultInstance(), it)
                } catch (e: IOException) {
                    throw StreamException(e, ErrorMatcher.matches(e, ErrorCategory.DEFAULT))
                } ?: throw StreamException(null, true)
                reader.send(message)
            }
        }
    }

    suspend fun writeLoop(socket: Socket) {
        val bufferedSink: OutputStream = socket.getOutputStream()
        bufferedSink.use {
            val events = writer.events
            val onStart = WriteStartAction()
            val frameWriter = SocketFrameWriter(this, socket, it)
            events.collect(StartingCollector(frameWriter, onStart))
        }
    }
}
