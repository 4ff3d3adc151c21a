/*
 * Invoking it runs the handler's action on the item's context.
 */
package unnamed

internal class ActionInvoker(
	private val handler: Handler,
) {
	suspend operator fun invoke(item: Item) {
		handler.action(item.context)
	}
}
