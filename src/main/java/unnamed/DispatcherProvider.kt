package unnamed

import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Where blocking and CPU work runs; tests and the start hand in the default one. */
interface DispatcherProvider {
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}

/** What socket owners are given to release their sockets with. */
interface ClientConfig : DispatcherProvider

open class DefaultDispatcherProvider : ClientConfig {
    override val io: CoroutineDispatcher = Dispatchers.IO
    override val default: CoroutineDispatcher = Dispatchers.Default
}

object SocketCloser {
    /** Closes [socket], logging instead of throwing when closing fails. */
    fun close(dispatchers: DispatcherProvider, socket: Closeable) {
        // Runs on the caller's thread. Only IOException is swallowed, so a close in a finally
        // block does not replace the exception already leaving it.
        try {
            socket.close()
        } catch (e: IOException) {
            Log.debug("Failed to close $socket: ${e.message}")
        }
    }
}
