package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class LogoutFlowCoroutine(
  private val api: SessionApi,
  private val session: SessionRequest,
  private val reader: ResultSlot<Payload>,
  private val writer: ResultSlot<Unit>
) {
  suspend fun run(scope: CoroutineScope) {
    val job: Job = with(api) {
      scope.launchSession(
        callback = { writer.done(Unit) },
        payload = { data -> reader.done(data) }
      )
    }

    try {
      // Suspends until the payload callback fills the reader slot.
      val payload: Payload = reader.await()
      val code: Int = session.parse(payload)

      val message: String = SessionApi.responseKey(code, "logout_response")
      api.sendResponse(session, message)
      // Returns once the callback completes the writer slot.
      writer.await()

    } catch (e: Throwable) {
      // The job would wait forever for a response that is never sent, so the finally's join would hang.
      job.cancel()
      throw e
    } finally {
      // This runs on success and on failure, so run always waits for the launched job before
      // returning.
      job.join()
    }
  }
}
