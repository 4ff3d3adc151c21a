package unnamed

class ServerStartCoroutine(
    private val owner: ServerStartController
) {
    suspend fun start() {
        // Three fresh values are created on each start and handed to the collector that reacts to
        // server events.
        val channelA = vv2()
        val channelB = vv2()
        val channelC = vv2()
        val networkConfig = this.owner.serverEvents.observe()
        val startServer = StartServerCollector(
            channelA,
            channelB,
            channelC,
            this.owner
        )
        networkConfig.collect(startServer)
    }
}
