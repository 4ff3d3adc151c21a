/*
 * Reads the channel into one buffer borrowed from the pool and turns each kind of failure into a
 * cancel, a failure or nothing. In every case it then recycles the buffer and closes the channel
 * state.
 */
package unnamed

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException

internal class ChannelReadLoop(
  private val pool: ByteBufferPool,
  private val channel: ReadChannel
) {
  suspend fun run() {
    val buffer: ByteBuffer = pool.borrow()

    try {
      ReadChannel.readInto(channel, buffer)

    } catch (e: ClosedChannelException) {
      // Closed or cancelled: nothing more to report.
    } catch (e: CancellationException) {
      // Closed or cancelled: nothing more to report.
    } catch (e: IOException) {
      // An I/O error cancels the state with no cause instead of failing it.
      channel.state.cancel(null)
    } catch (e: ReadError) {
      channel.state.fail(e, false)
    } catch (e: ProtocolError) {
      channel.state.fail(e, false)
    } finally {
      pool.recycle(buffer)
      channel.state.close(null)
    }
  }
}
