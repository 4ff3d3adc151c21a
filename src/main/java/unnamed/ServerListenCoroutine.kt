/*
 * Opens a server socket, logs its port and runs a MessagePortSession for this node in a child
 * coroutine scope. When the surrounding job completes, SocketCloser closes the socket on the
 * node's dispatchers. On failure, a cancelled job rethrows its cancellation and a normal system
 * shutdown is rethrown. Any other error is logged and reported, then the call pauses three seconds
 * and returns.
 */
package unnamed

import java.net.ServerSocket
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

internal suspend fun IpcNetworkNode.listenServer() {
    val socket = opener.open().socket

    // Close the server socket once the surrounding job completes
    coroutineContext.job.invokeOnCompletion { closeServerSocket(socket) }

    try {
        Log.info("Got open message port at ${socket.localPort}")
        coroutineScope(MessagePortSession(this, socket))
    } catch (t: Throwable) {
        // A stopped service ends here, whatever its closed sockets threw.
        coroutineContext.ensureActive()
        if (isNormalSystemShutdown(t)) throw t
        Log.error("IpcCoordinatorService failed", t)
        Log.analytics.errorReporter.report("IpcCoordinatorService failed", t)
        delay(3.toDuration(DurationUnit.SECONDS))
    }
}

private fun IpcNetworkNode.closeServerSocket(socket: ServerSocket) {
    SocketCloser.close(dispatchers, socket)
}
