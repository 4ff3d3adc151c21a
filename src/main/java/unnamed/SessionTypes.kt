package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/** A session endpoint: each session reads one payload from [incoming] and sends its response to [outgoing]. */
class SessionApi(private val incoming: ReceiveChannel<Payload>, private val outgoing: SendChannel<String>) {
    /**
     * Unlimited capacity, so sendResponse never suspends for room.
     */
    private val responses = Channel<String>(Channel.UNLIMITED)

    /** Launches a session: [payload] gets the incoming payload, [callback] runs once the response went out. */
    fun CoroutineScope.launchSession(callback: () -> Unit, payload: (Payload) -> Unit): Job = launch {
        // Waits for a payload first; sessions running at once take the payloads in the order they
        // receive.
        payload(incoming.receive())
        // Takes the next queued response, whichever session it was sent for.
        outgoing.send(responses.receive())
        // Runs only after the send succeeded, so a cancelled session never calls it.
        callback()
    }

    /**
     * Written as id, a space, then the message. For example "s1" and "ok" give "s1 ok".
     */
    suspend fun sendResponse(session: SessionRequest, message: String) = responses.send("${session.id} $message")

    companion object {
        // For example responseKey(404, "err") gives "err.404".
        fun responseKey(code: Int, key: String) = "$key.$code"
    }
}

fun interface SessionParser<I, O> {
    fun parse(input: I): O
}

/** The session request [id]; its payload carries a decimal status code. */
class SessionRequest(val id: String) : SessionParser<Payload, Int> {
    /**
     * trim drops surrounding whitespace, so "200\n" gives 200. A non-numeric payload throws
     * NumberFormatException.
     */
    override fun parse(input: Payload): Int = input.bytes.decodeToString().trim().toInt()
}

class RequestOwner(val client: SessionClient)

fun interface SessionClient {
    suspend fun request(timeout: SessionTimeout, settings: Map<String, String>)
}

data class SessionTimeout(val millis: Long)

class SessionBlock(val settings: Map<String, String>)

class SessionPoller(val channel: SendChannel<Long>)

data class SessionTick(val value: Long)
