/*
 * On each call, reads the host's runner and listener, then runs the action, wrapped for the host,
 * inside a runner block via Scopes.runScoped.
 */
package unnamed

public final class ScopedFlowRunner(
    private val host: TaskHost,
    private val context: TaskContext,
    private val action: Function2<Any?, Any?, Any?>
) : suspend (TaskScope) -> Unit {
    public override suspend fun invoke(outerScope: TaskScope) {
        val runner: TaskRunner = host.runner
        val listener: TaskListener = host.listener
        val block = HostActionBlock(host, action)
        Scopes.runScoped(RunnerBlock(context, runner, block, listener))
    }

}
