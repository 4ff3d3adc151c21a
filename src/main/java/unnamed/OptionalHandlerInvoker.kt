/*
 * Passes the wrapped request to the owner's handler when one is set.
 */
package unnamed

internal class OptionalHandlerInvoker(
	private val owner: HandlerOwner,
	private val request: Request2,
) {
	suspend operator fun invoke() {
		owner.handler?.handle(
			data = Wrapper(
				content = request,
			),
		)
	}
}
