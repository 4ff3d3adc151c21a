package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object Scopes {
    /** Runs [block] in a child scope that completes when all its children do. */
    suspend fun <R> runScoped(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)
}

/** A one-shot result: filled once with [done] or [fail], waited on with [await]. */
class ResultSlot<T> {
    private val deferred = CompletableDeferred<T>()

    fun done(value: T) {
        // Only the first done or fail counts; any later value or failure is dropped.
        deferred.complete(value)
    }

    fun fail(e: Throwable) {
        deferred.completeExceptionally(e)
    }

    /**
     * Rethrows the exception given to fail.
     */
    suspend fun await(): T = deferred.await()
}

object Equality {
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean = a == b
}
