package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ReceiveChannel

/** Takes wrapped requests and item contexts. */
interface Handler {
    suspend fun handle(data: Wrapper)

    suspend fun action(context: Any?)
}

class HandlerOwner(var handler: Handler?)

class Request2(val value: Any?)

/** A request handed to a handler as its [content]. */
class Wrapper(val content: Request2)

class Item(val context: Any?)

fun interface Action {
    suspend fun perform()
}

fun interface Poller {
    suspend fun poll()
}

/**
 * A receive channel hands each value to one receiver only, so two readers split the values between
 * them.
 */
class FloatSource(val values: ReceiveChannel<Float>)

fun interface FloatTarget {
    fun applyValue(value: Float)
}

interface SourceHandle

interface ClosureOwner

interface ClosureSource

interface ClosureInput

data class BoundClosure(val owner: ClosureOwner, val source: ClosureSource)

class ResultHolder

class AuxiliaryState

/** A suspend body compiled by hand: it reuses a [SuspendContinuation] whose label has the resume bit set. */
fun interface SuspendOperation {
    fun execute(holder: ResultHolder?, aux: AuxiliaryState?, input: Any?, continuation: Continuation<Any?>): Any?
}
