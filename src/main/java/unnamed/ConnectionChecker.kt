/*
 * Probes a session's connection only when it is legacy or active, restarting the probe on each
 * session update.
 */
package unnamed

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

internal class ConnectionChecker(
	private val database: DatabaseClient,
) {
	suspend fun probeConnection(session: Session) {
		val connection = session.connection
		if (!connection.isLegacy() && connection !is ActiveConnection) return
		session.updates().collectLatest(
			ConnectionProbe(
				connection = connection,
				client = this@ConnectionChecker,
				session = session,
			)
		)
	}

	suspend fun checkConnected(session: Session): Boolean {
		val state = session.connection.statusUpdates().first().state
		// Disconnected is false; any other first state is true unless it is an error state.
		return if (state is DisconnectedState) false else !ConnectionStates.isError(state)
	}
}
