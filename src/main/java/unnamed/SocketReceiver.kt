/*
 * Reads a framed byte stream in which each message is a four-byte little-endian signed length
 * followed by that many bytes. receiveLoop gets each length from the closure built by intReader,
 * which reuses one byte array and a buffer wrapping it. It then sends each payload to the channel
 * as a ReadResult.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder

class SocketReceiver(
    val config: ClientConfig
) {
    /**
     * Reads length-prefixed messages from [input] while [socket] is connected
     * and sends each one to [channel]. Zero-length messages are skipped.
     */
    suspend fun receiveLoop(socket: Socket, input: InputStream, channel: MessageChannel) {
        val readInt = intReader(input)
        while (socket.isConnected) {
            val size = readInt()
            if (size < 0) throw IOException("Invalid message size $size")
            if (size == 0) continue
            val data = input.readNBytes(size)
            if (data.size != size) throw IOException("Expected a message of size $size but got ${data.size}")
            channel.send(ReadResult(data, 0, size, true))
        }
    }

    fun intReader(stream: InputStream): () -> Int {
        val bytes = ByteArray(4)
        // The buffer reads the shared byte array in little-endian order, so the bytes 10 00 00 00
        // decode to 16.
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        return { readLittleEndianInt(stream, bytes, buffer) }
    }

    companion object {
        fun readLittleEndianInt(stream: InputStream, bytes: ByteArray, buffer: ByteBuffer): Int {
            readFully(stream, bytes)
            return buffer.getInt(0)
        }

        fun readFully(stream: InputStream, bytes: ByteArray) {
            val read = stream.readNBytes(bytes, 0, bytes.size)
            when {
                // A count of zero means the stream ended before any byte arrived, so a closed peer
                // ends the receive loop with this IOException.
                read == 0 -> throw IOException("Connection finished")
                read != bytes.size -> throw IOException("Expected an int of size ${bytes.size} but got $read")
            }
        }
    }
}
