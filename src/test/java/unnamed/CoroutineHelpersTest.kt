/*
 * Tests coroutine helpers one at a time by building each around plain objects and checking the
 * values it passes on or the state it leaves behind. Topics include lock handover with
 * cancellation, ChannelConsumer's pending count and closed queue, side-state reduction, one-shot
 * value updates, HTTP status filtering, reading the first connection status, logout replies,
 * seeding only an empty store, re-entering a suspend body through SuspendContinuation, scope
 * cancellation, and runners tied to the main dispatcher. Tests share no state.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoroutineHelpersTest {
    @Test
    fun newerLockOwnerCancelsOlderAndWaitsForIt() = runBlocking<Unit> {
        val lock = LockState()
        val events = mutableListOf<String>()
        val first = async {
            lock.mutate(InputPolicy.Default) {
                // The first owner holds the lock until it is cancelled. Its finally block records
                // the moment it actually ends.
                try { awaitCancellation() } finally { events += "first ended" }
            }
        }
        // yield lets first start and take the lock before the second mutate is called.
        yield()
        assertEquals("second", lock.mutate(InputPolicy.Default) { events += "second"; "second" })
        assertTrue(runCatching { first.await() }.exceptionOrNull() is LockCancelled)
        // The order proves that the second owner's block ran only after the first owner's finally
        // block had finished.
        assertEquals(listOf("first ended", "second"), events)
        assertNull(lock.state.owner)
    }

    @Test
    fun channelConsumerRunsCallsOnCurrentValueAndClosedQueueRethrows() = runBlocking<Unit> {
        // The host's state flow holds 2, and consume applies the block to that current value: 2 ×
        // 21 = 42.
        val host = Host(HostConfig(MutableStateFlow(2)), this)
        assertEquals(42, with(ChannelConsumer(host) { this as Int * 21 }) { consume() })
        // The pending count returns to 0 after each consume, including the failing one below.
        assertEquals(0, host.queue.pending.count.get())
        withTimeout(5_000) {
            val thrown = runCatching { with(ChannelConsumer(host) { throw IllegalStateException("block failed") }) { consume() } }
            assertEquals("block failed", thrown.exceptionOrNull()?.message)
            assertEquals(0, host.queue.pending.count.get())
            // The host still works after a failed block: 2 × 2 = 4.
            assertEquals(4, with(ChannelConsumer(host) { this as Int * 2 }) { consume() })
        }
        // Once the queue channel is closed with a cause, a later consume fails with that cause's
        // message instead of running its block.
        host.queue.channel.close(IllegalStateException("queue closed"))
        val failure = runCatching { with(ChannelConsumer(host) { 0 }) { consume() } }.exceptionOrNull()
        assertEquals("queue closed", failure?.message)
    }

    @Test
    fun reduceBuildsMissingSideAndKeepsOther() = runBlocking<Unit> {
        val editor = SideStateEditor(Side.Secondary) { SideState(0) }
        // Secondary is null, so the editor first builds SideState(0) and the reducer turns it into
        // SideState(1). The primary SideState("p") is kept as it was.
        val reduced = ReduceStateCoroutine(editor) { SideState(it.value as Int + 1) }.reduce(DualState(SideState("p"), null))
        assertEquals(DualState(SideState("p"), SideState(1)), reduced)
    }

    @Test
    fun updatesAreEmittedOnceAndStatusPublished() = runBlocking<Unit> {
        val holder = ValueHolder<PendingValue?>(PendingValue("v"))
        val updates = mutableListOf<ValueUpdate>()
        val emitter = FlowCollector<ValueUpdate> { updates += it }
        updateValue(holder, false, emitter)
        updateValue(holder, true, emitter)
        // Across the two calls exactly one ReplaceUpdate is emitted, and the holder is cleared
        // afterwards.
        assertTrue(updates.single() is ReplaceUpdate)
        assertNull(holder.value)

        val written = mutableListOf<Chunk>()
        // Invoking the loop with one 3-byte chunk writes that chunk to the sink once.
        ChunkSendingLoop(Manager(), ArrayList(), Sink { written += it })(Chunk(ByteArray(3)))
        val shown = MutableStateFlow("")
        // The status text published here matches the single 3-byte chunk sent above.
        updateValue(shown)
        assertEquals(1, written.size)
        assertEquals("1 chunks (3 bytes) sent", shown.value)
    }

    @Test
    fun probeReportsOnlyClientErrors() = runBlocking<Unit> {
        val failed = mutableListOf<ProbeResult>()
        for (code in listOf(404, 503)) {
            // Each status code goes through its own collector run. Of 404 and 503, only 404
            // reaches the sink.
            TimeoutCollectLambda(TimeoutCollector(flowOf(HttpStatusResult(code))), ResultSink { failed += it }).execute()
        }
        assertEquals(404, (failed.single() as HttpStatusResult).statusCode)
    }

    @Test
    fun connectionCheckReadsFirstStatus() = runBlocking<Unit> {
        // Every session emits the given state first and "up" second, so the results show that only
        // the first status decides.
        fun session(state: Any) = Session(object : SessionConnection {
            override fun isLegacy() = true
            override fun statusUpdates() = flowOf(ConnectionStatus(state), ConnectionStatus("up"))
        }, SessionState(flowOf()))
        val checker = ConnectionChecker(object : DatabaseClient {})
        assertFalse(checker.checkConnected(session(DisconnectedState)))
        assertFalse(checker.checkConnected(session(ConnectionFailure("refused"))))
        assertTrue(checker.checkConnected(session("up")))
    }

    @Test
    fun logoutAnswersThePayloadCode() = runBlocking<Unit> {
        val incoming = Channel<Payload>(1)
        val outgoing = Channel<String>(1)
        // The channel has capacity 1, so this send does not suspend before the logout flow reads
        // it.
        incoming.send(Payload("200".toByteArray()))
        withTimeout(5_000) {
            LogoutFlowCoroutine(SessionApi(incoming, outgoing), SessionRequest("s1"), ResultSlot(), ResultSlot()).run(this)
        }
        // The reply joins the request id, "logout_response." and the payload text.
        assertEquals("s1 logout_response.200", outgoing.receive())
        incoming.send(Payload("abc".toByteArray()))
        val failure = runCatching {
            withTimeout(5_000) { LogoutFlowCoroutine(SessionApi(incoming, outgoing), SessionRequest("s2"), ResultSlot(), ResultSlot()).run(this) }
        }.exceptionOrNull()
        // A payload that is not a number makes run fail with NumberFormatException.
        assertTrue(failure is NumberFormatException, "$failure")
    }

    @Test
    fun seedingRunsOnlyOnEmptyStore() = runBlocking<Unit> {
        val seeder = ItemSeeder(ItemStore(), listOf("a", "b"))
        val collector = SourceBatchCollector(seeder) { StoredItem(it) }
        // The second run finds the store already filled, so a and b are each stored only once.
        repeat(2) { collector(this) }
        assertEquals(listOf(StoredItem("a"), StoredItem("b")), seeder.store.observe(null).first())
    }

    @Test
    fun suspendContinuationResumesIntoTheBody() = runBlocking<Unit> {
        var pending: SuspendContinuation? = null
        val body = object : SuspendOperation {
            override fun execute(holder: ResultHolder?, aux: AuxiliaryState?, input: Any?, continuation: Continuation<Any?>): Any? {
                // Int.MIN_VALUE is the sign bit alone. A set sign bit marks a re-entry, and
                // subtracting it clears the flag while the low bits keep the label. Any other
                // continuation is wrapped in a new SuspendContinuation.
                val c = if (continuation is SuspendContinuation && continuation.label and Int.MIN_VALUE != 0) {
                    continuation.label -= Int.MIN_VALUE
                    continuation
                } else SuspendContinuation(this, continuation)
                // On the first entry the label is 0: it is set to 1, the continuation is kept, and
                // the body suspends. After a resume the label is nonzero and the body returns the
                // result it received.
                if (c.label != 0) return "resumed with ${c.result}"
                c.label = 1
                pending = c
                return COROUTINE_SUSPENDED
            }
        }
        // yield lets the body suspend and store pending before the continuation is resumed with
        // 42.
        launch { yield(); pending!!.resumeWith(Result.success(42)) }
        assertEquals("resumed with 42", suspendCoroutineUninterceptedOrReturn { body.execute(null, null, null, it.intercepted()) })
    }

    @Test
    fun scopeCancelRunnerCancelsJobAndKeepsOnlyCancellations() = runBlocking<Unit> {
        for (fail in listOf(null, LockCancelled(), IllegalStateException())) {
            val c = Controller().apply { isScheduled = true }
            val job = Job()
            // runCatching absorbs whatever run throws, so all three cases reach the assertions.
            runCatching { with(ScopeCancelRunner(c, job) { o, _ -> if (o.isRunning) fail?.let { throw it } }) { run() } }
            // Only a run whose block does not throw ends with the tracker finished and the job
            // cancelled.
            assertEquals(fail == null, c.tracker.finished && job.isCancelled)
            assertEquals(fail is LockCancelled, c.tracker.cause is LockCancelled)
            // Whatever the outcome, the controller ends neither running nor scheduled.
            assertFalse(c.isRunning || c.isScheduled)
        }
    }

    @Test
    fun helpersHandTheirInputsOn() = runBlocking<Unit> {
        val got = mutableListOf<Any?>()
        val settings = mapOf("k" to "v")
        val request = SessionRequestLambda(RequestOwner { t, s -> got += t to s }, 5, SessionBlock(settings))
        // Each call sends SessionTimeout(5) paired with the settings, so the pair appears twice in
        // got.
        repeat(2) { request() }
        val ticks = Channel<Long>(1)
        SessionPollerJob(SessionPoller(ticks))(SessionTick(7))
        got += ticks.receive()
        val owner = HandlerOwner(null)
        val req = Request2(1)
        val invoker = OptionalHandlerInvoker(owner, req)
        // This call happens while the handler is null and adds nothing; the one after the handler
        // is set passes req on.
        invoker()
        owner.handler = object : Handler {
            override suspend fun handle(data: Wrapper) { got += data.content }
            override suspend fun action(context: Any?) {}
        }
        invoker()
        val e = IllegalStateException()
        // ActionRunner passes on the block's own exception instance.
        assertSame(e, runCatching { ActionRunner { throw e }() }.exceptionOrNull())
        PollingLoop { got += "poll" }.run()
        val floats = Channel<Float>(2).apply { send(1f); close() }
        // The collector receives 1f, then fails with ClosedReceiveChannelException once the closed
        // channel has nothing left.
        assertTrue(runCatching { FloatValueCollector(FloatSource(floats)) { got += it }.collect() }.exceptionOrNull() is ClosedReceiveChannelException)
        got += runBlock { "block" }
        val o = object : ClosureOwner {}
        val s = object : ClosureSource {}
        got += ClosureFactory(o, s)(object : ClosureInput {})
        val sent = SessionTimeout(5) to settings
        // The order of got reflects the order of the calls above; each helper adds exactly what it
        // was given, or what it produced.
        assertEquals(listOf(sent, sent, 7L, req, "poll", 1f, "block", BoundClosure(o, s)), got)
    }

    @Test
    fun runnersWorkOnTheirDispatcherAndWait() = runBlocking<Unit> {
        // The main dispatcher's threads are recognised by their "main-dispatch" name prefix.
        fun onMain() = Thread.currentThread().name.startsWith("main-dispatch")
        val events = mutableListOf<String>()
        val host = TaskHost(TaskRunner(DispatchKind.Main.dispatcher), TaskListener { events += "done ${it.name}" })
        ScopedFlowRunner(host, TaskContext("t")) { h, c -> events += "${h === host} $c ${onMain()}" }(this)
        // The block runs on the main dispatcher with the same host and the given context, and the
        // listener reports "done t" after it.
        assertEquals(listOf("true TaskContext(name=t) true", "done t"), events)
        assertEquals(true, MainDispatchLauncher().launch { onMain() })
        val gate = CompletableDeferred<Unit>()
        // The first connection waits on a gate that only the second opens. Finishing within 5 s
        // shows that the starter does not wait for the first connection before starting the
        // second, and that it returns after both.
        withTimeout(5_000) { ConnectionStarter(ConnectionRepository(listOf<suspend () -> Unit>({ gate.await() }, { gate.complete(Unit) })))() }
        assertTrue(gate.isCompleted)
    }
}
