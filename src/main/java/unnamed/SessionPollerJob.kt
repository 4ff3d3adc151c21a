/*
 * Sends each SessionTick's value into the owner's channel.
 */
package unnamed

class SessionPollerJob(val owner: SessionPoller) : suspend (SessionTick) -> Unit {
    override suspend fun invoke(count: SessionTick) {
        owner.channel.send(count.value)
    }
}
