/*
 * Forwards the session to the connection checker's probeConnection and nothing more.
 */
package unnamed

internal class CollectSuspendLambda(val source: ConnectionChecker, val input: Session) {
    suspend fun execute() {
        source.probeConnection(input)
    }
}
