package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The [EventBus]'s subscriber lists by key. */
class KeyedRegistry {
    private val lists = ConcurrentHashMap<EventKey, SubscriberList>()

    /**
     * computeIfAbsent is atomic, so concurrent callers for one key share one list.
     */
    fun getOrCreate(key: EventKey, create: (EventKey) -> SubscriberList): SubscriberList = lists.computeIfAbsent(key, create)

    fun get(key: EventKey): SubscriberList? = lists[key]
}

/** A node of a circular doubly linked list; a lone node links to itself. */
open class LinkedNode {
    @Volatile @JvmField var _next: Any = this
    @JvmField var _prev: LinkedNode = this
}

object LinkedNodes {
    /** The node a next link points at (nodes are never removed here, so a link is always a node). */
    @JvmStatic fun unwrap(next: Any): LinkedNode = next as LinkedNode
}

/** Head of a circular list of subscribers, walked from `head._next` until it comes back to the head. */
class SubscriberList : LinkedNode() {
    @Synchronized
    fun addLast(node: LinkedNode) {
        val tail = _prev
        // The node's links are set before tail._next publishes it. A walker following the volatile
        // _next therefore never reaches a half-linked node.
        node._prev = tail
        node._next = this
        tail._next = node
        _prev = node
    }
}

class SubscriberNode(@JvmField val callback: (Any?) -> Unit) : LinkedNode()
