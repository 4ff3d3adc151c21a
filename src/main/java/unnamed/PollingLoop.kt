/*
 * Runs a single poll on the owning Poller each time run is called.
 */
package unnamed

class PollingLoop(
    private val owner: Poller
) {
    suspend fun run() {
        this.owner.poll()
    }
}
