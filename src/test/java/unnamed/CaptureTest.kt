/*
 * Drives audio capture over local sockets. IpcNetworkNode serves an IPC port through
 * SocketStreamHandler, which shares an EventSink and a CaptureBackend with CaptureController.
 * CaptureBackendProcess connects as a backend on that port and sends audio on a second port. A
 * capture request travels from the controller through the backend and the IPC connection to that
 * process, and frames return through SocketReceiver on the audio port. Other tests check which IPC
 * failures are logged, how ErrorMessage contents map to capture errors, and how readLoop ends on a
 * disconnect.
 */
package unnamed

import com.azefsw.audioconnect.rtaudio.JniAudioApi
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import unnamed.CaptureController.Companion.throwIpcError
import unnamed.ipc.Empty
import unnamed.ipc.ErrorMessage
import unnamed.ipc.Errors
import unnamed.ipc.IncomingMessage
import unnamed.ipc.IpcError

class CaptureTest {
    private val host = "127.0.0.1"
    private val io = DefaultDispatcherProvider()
    /**
     * A reply holding only the success field, reused as the expected message in more than one
     * test.
     */
    private val success = ErrorMessage.newBuilder().setSuccess(Empty.getDefaultInstance()).build()

    /**
     * Binds port 0 to get a port number from the OS, then closes the socket so the test can use
     * that number itself.
     */
    private fun freePort() = ServerSocket(0, 1, InetAddress.getByName(host)).use { it.localPort }

    @Test
    fun captureDeliversTheBackendsAudio() = runBlocking<Unit> {
        val ipcPort = freePort()
        val audioPort = freePort()
        val sink = EventSink()
        val backend = CaptureBackend()
        // The node and the controller below get the same sink and backend objects.
        val node = IpcNetworkNode(SocketOpener(host, ipcPort, io), SocketStreamHandler(sink, backend, io), io)
        val events = ServerEvents()
        val server = launch {
            ServerStartCoroutine(ServerStartController(events, this, { node.serve() }, {}, {})).start()
        }
        // Posting Start makes the controller run its start action, node.serve(), so backends can
        // connect on ipcPort.
        events.post(ServerEvent.Start)
        // Runs one CaptureBackendProcess on IO and returns the streamConfig it was asked for. The
        // !! makes the test fail if run() returns null.
        fun standIn() = async(Dispatchers.IO) { CaptureBackendProcess(host, ipcPort, audioPort, 100).run()!!.streamConfig }
        val controller = CaptureController(
            FlowHub(), backend, sink, ConfigStore(1), SocketReceiver(io), SocketOpener(host, audioPort, io), io
        )
        // The device lists 48000 as its only rate, which the refused and accepted captures below
        // rely on.
        val device = DeviceInfo(
            0, 1, "Mic".toDeviceName(), DeviceDirection.Capture, true, 48000, listOf(48000), 2,
            DeviceListener(JniAudioApi.StandIn)
        )
        // Collects only the first frame, in its own scope, so the capture ends as soon as that
        // frame arrives.
        suspend fun capture(format: AudioFormat) = coroutineScope {
            controller.startCapture(false, true, format, AudioSession(device)).first()
        }

        // A capture abandoned while no backend is connected leaves no request behind, so the next
        // backend serves the next capture's own request: a rate its device lacks, which it refuses.
        assertNull(withTimeoutOrNull(500) { capture(AudioFormat(44100, 2, 24)) })
        var served = standIn()
        // runCatching turns the refusal into a value, and the timeout bounds the wait for a
        // backend that has to start and answer.
        val refused = withTimeout(20_000) { runCatching { capture(AudioFormat(16000, 2, 16)) }.exceptionOrNull() }
        assertEquals(NotSupportedError, (refused as ResultException).captureError)
        // The backend received 16000 rather than the abandoned 44100 request, showing it served
        // this capture's own request.
        assertEquals(16000, served.await().audioConfig.sampleRate)

        // One capture flow collected twice, each time from a backend connecting after the last left.
        withTimeout(30_000) {
            coroutineScope {
                val flow = controller.startCapture(false, true, AudioFormat(48000, 2, 16), AudioSession(device))
                repeat(2) {
                    // A request sent before the program saw the last backend leave would go to that one.
                    delay(500)
                    served = standIn()
                    // 10 ms of 16-bit stereo at 48 kHz per frame.
                    assertEquals(listOf(1920, 1920, 1920), flow.take(3).toList().map { it.length })
                    val config = served.await()
                    assertEquals("1", config.device)
                    assertEquals(1, config.source)
                    assertEquals(0x2, config.audioConfig.deviceEnum)
                }
            }
        }

        // Invoking the sender with this scope must post a DeviceEvent with origin Remote, built
        // from the two strings.
        RemoteEventSender(sink, "peer", "Peer")(this)
        assertEquals(DeviceEvent(DeviceId("peer"), DeviceName("Peer"), EventOrigin.Remote), sink.deviceEvents.first())
        // The server coroutine is a child of runBlocking and would otherwise keep the test from
        // finishing.
        server.cancel()
    }

    @Test
    fun theIpcServiceReportsOnlyRealFailures() = runBlocking<Unit> {
        // Records are published from service threads while the test thread counts them, so the
        // list must allow concurrent reads and writes.
        val records = CopyOnWriteArrayList<LogRecord>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) {
                records += record
            }

            override fun flush() {}

            override fun close() {}
        }
        // A handler on the "unnamed" logger receives records from its child loggers that pass
        // records on to their parents.
        val logger = Logger.getLogger("unnamed")
        logger.addHandler(handler)
        // Each "Got open message port" record marks one more time the service has started
        // listening.
        fun listening() = records.count { it.message.startsWith("Got open message port") }
        val port = freePort()
        val node = IpcNetworkNode(SocketOpener(host, port, io), SocketStreamHandler(EventSink(), CaptureBackend(), io), io)
        val service = launch { node.serve() }
        // Waits until the service has listened at least after times, then connects, writes sends,
        // and holds the connection open for 200 ms before closing it.
        suspend fun backend(sends: ByteArray, after: Int) {
            withTimeout(10_000) { while (listening() < after) delay(10) }
            Socket(host, port).use {
                it.getOutputStream().write(sends)
                delay(200)
            }
        }
        try {
            // A backend that leaves is no failure, and the service listens again.
            backend(ByteArray(0), 1)
            // One that leaves in the middle of a message is a failure: reported, then it listens again.
            backend(byteArrayOf(10, 8), 2)
            // A third listen shows the service recovered from the broken message.
            withTimeout(10_000) { while (listening() < 3) delay(10) }
            // Stopping the service is no failure either.
            service.cancelAndJoin()
        } finally {
            // Removing the handler in finally keeps it from collecting records in later tests even
            // if this one fails.
            logger.removeHandler(handler)
        }
        val failures = records.filter { it.message == "IpcCoordinatorService failed" }
        // Exactly two failure records must be logged, and both must carry a StreamException that
        // is not marked disconnected.
        assertEquals(listOf(false, false), failures.map { (it.thrown as StreamException).disconnected })
    }

    @Test
    fun ipcErrorsBecomeCaptureErrors() {
        fun code(c: String) = IpcError.newBuilder().setCode(c).build()
        fun text(m: String) = IpcError.newBuilder().setMessage(m).build()
        fun errors(vararg e: IpcError) =
            ErrorMessage.newBuilder().setErrors(Errors.newBuilder().addAllErrors(e.toList())).build()
        val empty = Empty.getDefaultInstance()
        // The first error with a recognised code decides the result, whether that code is in its
        // code field or in its message text, matched without regard to case. An unknown code
        // becomes CustomError carrying that code. Text with no code becomes UnknownError. Only the
        // notSupported and invalidArgument fields, and success, need no errors list.
        val cases = mapOf(
            errors(code("0x88890004")) to AlreadyExistsError,
            errors(text("other"), text("failed, hresult 0x80070005 denied")) to AccessDeniedError,
            errors(text("HRESULT 0x80070005"), code("0x88890017")) to ReconnectError,
            errors(code("0x8889000A")) to UnavailableError,
            errors(code("0x1234")) to CustomError("0x1234"),
            errors(text("no code")) to UnknownError,
            ErrorMessage.newBuilder().setNotSupported(empty).build() to NotSupportedError,
            ErrorMessage.newBuilder().setInvalidArgument(empty).build() to InvalidArgError,
        )
        for ((message, error) in cases) {
            assertEquals(error, assertThrows<ResultException> { throwIpcError(message) }.captureError)
        }
        // A success reply returns without throwing.
        throwIpcError(success)
        // A message with no field set is rejected with an IllegalStateException rather than a
        // ResultException.
        assertThrows<IllegalStateException> { throwIpcError(ErrorMessage.getDefaultInstance()) }
    }

    @Test
    fun readLoopEndsWithADisconnect() {
        ServerSocket(0, 1, InetAddress.getByName(host)).use { server ->
            thread {
                Socket(host, server.localPort).use {
                    IncomingMessage.newBuilder().setErrorMessage(success).build().writeDelimitedTo(it.getOutputStream())
                }
            }
            val sink = EventSink()
            val e = assertThrows<StreamException> {
                runBlocking { SocketStreamHandler(sink, CaptureBackend(), io).readLoop(server.accept()) }
            }
            // A clean close is reported as a disconnect with no cause, and the message read before
            // it must still reach the sink as the reply.
            assertTrue(e.disconnected)
            assertNull(e.cause)
            assertEquals(success, runBlocking { sink.awaitReply() })
        }
    }
}
