package unnamed

import java.net.ServerSocket
import kotlin.coroutines.coroutineContext

internal suspend fun IpcNetworkNode.listenServer() {
    val socket = opener.open()

    // Close the server socket once the surrounding job completes
    coroutineContext.job.invokeOnCompletion { closeServerSocket(socket) }

    try {
        logger.info("Got open message port at ${socket.localPort}")
        coroutineScope(MessagePortSession(this, socket, null))
    } catch (t: Throwable) {
        if (!isNormalSystemShutdown(t)) throw t
        logger.error(t) { "IpcCoordinatorService failed" }
        scheduler.post { logger.logFailure(t) }
        delay(3.toDuration(DurationUnit.SECONDS))
    }
}

private fun IpcNetworkNode.closeServerSocket(socket: ServerSocket) {
    closer.close(socket)
}
