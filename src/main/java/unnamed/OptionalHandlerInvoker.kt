package unnamed

internal class OptionalHandlerInvoker(
	private val owner: Owner,
	private val request: Request2,
) {
	suspend operator fun invoke() {
		// Does nothing when the owner has no handler set.
		owner.handler?.handle(
			data = Wrapper(
				request = request,
			),
		)
	}
}
