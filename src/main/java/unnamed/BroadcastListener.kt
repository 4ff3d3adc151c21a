/*
 * Reads server announcements from a datagram socket on the IO dispatcher and, after each one,
 * emits the full list of servers known so far. A ServerRegistry local to each listen call collects
 * the servers and is refreshed after every read, whether or not a packet arrived. A
 * DiscoveryReadException or an IOException ends the loop. If the coroutine is still active, the
 * error is then reported, and it is thrown as ServerSearchException when the registry is empty.
 */
package unnamed

import java.io.IOException
import java.net.DatagramSocket
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class BroadcastListener(
    private val owner: BroadcastScanner,
    private val socket: DatagramSocket
) {
    private fun reportReadFailure(error: Exception) {
        val messageId = "broadcast_read_failed"
        val errorMessage = error.message ?: ""
        Log.analytics.logEvent(messageId, errorMessage)
        Log.logException(error)
    }

    suspend fun listen(flow: FlowCollector<Any>) {
        var error: Exception? = null
        val registry = ServerRegistry()
        try {
            while (coroutineContext.isActive) {
                val networkDispatcher = this.owner.dispatcher.io
                val announcement = withContext(
                    networkDispatcher,
                    PacketReadBlock(this.owner, this.socket)
                )
                // A null result means this read produced no announcement, so nothing is emitted.
                announcement?.let {
                    registry.add(it)
                    val asList = registry.servers.values.toList()
                    flow.emit(asList)
                }
                registry.refresh()
            }
        } catch (e: DiscoveryReadException) {
            error = e
        } catch (ex: IOException) {
            error = ex
        }

        // After cancellation, nothing is reported, thrown or emitted.
        if (coroutineContext.isActive) {
            error?.let { err ->
                Log.analytics.errorReporter.report("The server search failed", err)
                val throttle = this.owner.errorThrottle
                throttle.execute {
                    this.reportReadFailure(err)
                }
            }
            // A failure only ends the search with an error when nothing was found before it.
            if (error != null && registry.servers.isEmpty()) {
                throw ServerSearchException(error)
            }
            // With no error and no servers, an empty list is emitted so the collector still gets a
            // result.
            if (registry.servers.isEmpty()) {
                flow.emit(emptyList<Any?>())
            }
        }
    }
}
