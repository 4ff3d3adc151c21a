/*
 * Sends one client request with the given timeout and the block's settings.
 */
package unnamed

internal class SessionRequestLambda(
  private val owner: RequestOwner,
  private val timeout: Long,
  private val block: SessionBlock
) {
  suspend operator fun invoke() {
    owner.client.request(
      SessionTimeout(timeout),
      block.settings
    )
  }
}
