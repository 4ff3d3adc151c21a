/*
 * Waits for a single incoming connection on the server socket, then hands that socket, its input
 * stream and the handler to the receiver's loop.
 */
package unnamed

import java.net.ServerSocket

class AudioSocketAcceptor(
    private val receiver: SocketReceiver,
    private val serverSocket: ServerSocket,
    private val handler: AudioHandler
) {
    suspend fun accept() {
        Log.info("Audio socket waiting on a connection...")
        val socket = serverSocket.accept()
        Log.info("Audio socket connected")
        // The stream and the socket are closed once receiveLoop returns or throws, so the receiver
        // must not keep them past that call.
        socket.use { socketValue ->
            socketValue.getInputStream().use { streamValue ->
                this.receiver.receiveLoop(socketValue, streamValue, this.handler)
            }
        }
    }
}
