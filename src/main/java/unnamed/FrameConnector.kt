/*
 * Abstract base for frame-based connectors: subclasses supply frame reading, session creation,
 * streams and frame handling, and establishConnection builds the connection from the first
 * received frame.
 */
package unnamed

abstract class FrameConnector(val connection: Connection) {
    suspend fun establishConnection(): Any? {
        val initFrame = awaitFrame()

        // A null first frame aborts setup with IllegalStateException.
        checkNotNull(initFrame) {
            "Expected frame during connection establishment but nothing was received"
        }

        return connection.create(0, initFrame)
    }

    abstract fun createSession(
        frame: PayloadBuilder,
        sessionOptions: SessionOptions
    ): Session

    abstract suspend fun startStream(streamRequest: StreamRequest): Any?

    abstract suspend fun handleFrame(frame: Frame): Any?

    abstract suspend fun awaitFrame(): Frame?
}
