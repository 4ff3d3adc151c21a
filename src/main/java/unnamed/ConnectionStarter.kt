/*
 * Runs a connection start block for the repository through Scopes.runScoped when invoked.
 */
package unnamed

public final class ConnectionStarter(private val repository: ConnectionRepository) : suspend () -> Unit {
    public override suspend fun invoke() {
        Scopes.runScoped(ConnectionStartBlock(repository))
    }
}
