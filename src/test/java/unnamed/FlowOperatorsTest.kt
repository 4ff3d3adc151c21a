/*
 * Tests small flow operators that wrap a downstream FlowCollector. Each test builds the operator
 * around a collector that records what reaches it, collects a fixed flow through it, and compares
 * the records. The groups are filters that drop values, mappers that wrap or unwrap each value, a
 * writer that emits JSON text with separators, and a snapshot waiter driven by scripted reads.
 */
package unnamed

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Test

class FlowOperatorsTest {
    /**
     * Builds the operator around a collector that appends to out, collects the flow through it,
     * and returns what arrived. The unchecked cast lets operators with any element type accept the
     * flow's values.
     */
    private fun <T> through(flow: Flow<Any?>, op: (FlowCollector<T>) -> FlowCollector<*>): List<T> = runBlocking {
        val out = mutableListOf<T>()
        @Suppress("UNCHECKED_CAST")
        flow.collect(op { out += it } as FlowCollector<Any?>)
        out
    }

    /**
     * Implements both interfaces so one value can pass through the key filter and the list filter
     * alike.
     */
    private data class Entry(override val key: EventKey) : KeyedEvent, FilteredEntry

    @Test
    fun filtersPassOnlyWhatTheirRulesSelect() = runBlocking<Unit> {
        val a = Entry(EventKey("a"))
        assertEquals(listOf(a), through<Any?>(flowOf(a, Entry(EventKey("b")))) { FilteringCollector(it, EventKey("a")) })
        // Each list keeps only its entries. A list left empty is still passed on.
        assertEquals(listOf(listOf(a), emptyList()), through<List<Any>>(flowOf(listOf(a, 1), listOf(2))) { FilteringCollector2(it) })
        val on = ToggleState(enabled = true, ready = true)
        // A state is passed on only when enabled and ready are both true.
        assertEquals(listOf(on), through<Any?>(flowOf(ToggleState(true, false), on)) { ConditionalForwarder(it) })
        val lists = flowOf(listOf(SignalMessage(1), "x", SignalMessage(2)), listOf("y"))
        // Each list yields its first SignalMessage matching 2, or null when it has none.
        assertEquals(listOf(SignalMessage(2), null), through<SignalMessage?>(lists) { SignalFilter(FirstMatchFilter(it, 2)) })
        // A null key passes first; later values are compared by key.
        val distinct = DistinctFlowImpl(flowOf(null, 1, 3, 4, 6), { (it as Int?)?.rem(2) }, { x, y -> x == y })
        // The keys are null, 1, 1, 0, 0. Only values whose key differs from the previous one pass,
        // which gives null, 1 and 4.
        assertEquals(listOf(null, 1, 4), distinct.toList())
        // A value that is not a ToggleState fails with ClassCastException rather than being
        // skipped.
        assertThrows<ClassCastException> { through<Any?>(flowOf("x")) { ConditionalForwarder(it) } }
    }

    @Test
    fun mappersWrapEachValue() = runBlocking<Unit> {
        assertEquals(listOf(ListWrapper(listOf(1))), through<ListWrapper>(flowOf(listOf(1))) { ListEmitter(it) })
        val env = Envelope("e")
        assertEquals(listOf(Forwarded(null, env, ForwardingMode.Standard)), through<Forwarded>(flowOf(env)) { ForwardingCollector(it) })
        val payload = Payload(byteArrayOf(1))
        val config = RequestConfig("POST", "http://127.0.0.1/x")
        assertEquals(listOf(WrappedRequest("POST", "http://127.0.0.1/x", payload)), through<WrappedRequest>(flowOf(payload)) { RequestWrapper(it, config) })
        // The response bytes are turned into a string.
        assertEquals(listOf(ConvertedValue("hi")), through<ConvertedValue>(flowOf(SourceValue("hi".toByteArray()))) { it.mapResponse() })
        val cfg = StateConfig()
        val states = mutableListOf<StateSnapshot>()
        StateCombiner(cfg)({ states += it }, null)
        StateCombiner(cfg)({ states += it }, 1)
        // The second argument decides the flag: null gives false, and a non-null value gives true.
        assertEquals(listOf(StateSnapshot(cfg, false), StateSnapshot(cfg, true)), states)
        val gated = mutableListOf<Any?>()
        // The collector receives true, the result of the block, while the input passed here is
        // false.
        BooleanGatedCollector { true }({ gated += it }, false)
        assertEquals(listOf<Any?>(true), gated)
        assertEquals(listOf<Any?>(1, 2), FlowEmitterAdapter { it.emit(1); it.emit(2) }.toList())
        // The wrapped Request2(7) is unwrapped and only its content, 7, is passed on.
        assertEquals(listOf<Any?>(7), through<Any?>(flowOf(Wrapper(Request2(7)))) { ForwardingCollector2(it) })
        val req = Request("r")
        assertEquals(listOf(Token(req)), through<Token>(flowOf(req)) { RequestMapper(it) })
        val contexts = mutableListOf<Any?>()
        val handler = object : Handler {
            override suspend fun handle(data: Wrapper) {}
            override suspend fun action(context: Any?) { contexts += context }
        }
        // Every Item from the supplied flow has its context handed to the handler's action.
        FlowSubscriber({ flowOf(Item("c")) }, handler)()
        assertEquals(listOf<Any?>("c"), contexts)
    }

    @Test
    fun chunkedTextWriterSeparatesJsonValues() = runBlocking<Unit> {
        val out = ByteArrayOutputStream()
        val writer = ChunkedTextWriter(ByteSink(out), Separator(",".toByteArray()), TextFormatter(Json), serializer<Int?>() as ValueSerializer, Charsets.UTF_8)
        flowOf(1, null, 3).collect(writer)
        // null is written as the JSON literal, and separators go only between values.
        assertEquals("1,null,3", out.toString(Charsets.UTF_8))
    }

    /**
     * Every snapshot shares the same third field, 1; only activity, staleness and position vary.
     */
    private fun snap(active: Boolean, stale: Boolean, position: Int) = Snapshot(active, stale, 1, position)

    @Test
    fun snapshotRoundsReportSettledOrBlockedSnapshots() {
        val events = ArrayDeque(listOf(
            listOf(snap(true, false, 5)), listOf(snap(true, true, 6)), listOf(snap(false, true, 6)), listOf(snap(false, false, 6)),
            listOf(snap(true, false, 2)), listOf(snap(true, true, 50)), listOf(snap(false, true, 50)),
        ).map { SnapshotEvent(EventType.Update, it) })
        // last starts as the first event, so a Final read has a value even before any other read.
        var last = events.first()
        val source = object : SnapshotSource {
            override val signal = SignalBounds(10)
            override val margin = 0
            // Each non-final read consumes the next scripted event. Once the deque is empty,
            // removeFirst throws NoSuchElementException, which ends collectOrDefault.
            override suspend fun read(phase: Phase) = if (phase == Phase.Final) last else events.removeFirst().also { last = it }
        }
        val pressed = mutableListOf<Int>()
        val settled = mutableListOf<Int>()
        assertThrows<NoSuchElementException> {
            runBlocking {
                SnapshotWaiter.collectOrDefault({ it(source) }, { _, s -> pressed += s.position }) { settled += it.position }
            }
        }
        // The first round presses at 5 and settles at 6. The second presses at 2 but never reaches
        // an inactive, non-stale snapshot, so the script runs out first.
        assertEquals(listOf(5, 2), pressed)
        assertEquals(listOf(6), settled)
        // The last event read, inactive and stale at position 50, is still pending.
        assertEquals(true, last.snapshots[0].isPending())
    }
}
