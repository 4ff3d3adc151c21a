/*
 * Dispatches values to callbacks registered per EventKey. subscribe appends a node to that key's
 * list, creating the list on first use. publish walks the list in insertion order and calls every
 * subscriber, even when some throw. It then throws the first failure, with later distinct ones
 * attached as suppressed.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class EventBus {
    public final KeyedRegistry subscribers = new KeyedRegistry();

    /**
     * Factory used by getOrCreate; the key is ignored and each list starts empty.
     */
    public static final SubscriberList createBucket(EventKey eventKey) {
        return new SubscriberList();
    }

    public final void subscribe(EventKey eventKey, Function1 function1) {
        SubscriberNode node = new SubscriberNode(function1);
        ((SubscriberList) this.subscribers.getOrCreate(eventKey, (Function1<EventKey, SubscriberList>) EventBus::createBucket)).addLast(node);
    }

    public final void publish(EventKey eventKey, Object object) {
        Throwable throwable = null;
        LinkedNode bucket;
        if ((bucket = (SubscriberList) this.subscribers.get(eventKey)) != null) {
            // The list is circular: the walk starts at bucket._next, stops on returning to the
            // bucket itself and passes over nodes that are not SubscriberNode.
            for (LinkedNode next = (LinkedNode) bucket._next; !Equality.equal(next, bucket); next = LinkedNodes.unwrap(next._next)) {
                if (next instanceof SubscriberNode) {
                    SubscriberNode subscriber = (SubscriberNode) next;
                    try {
                        subscriber.callback.invoke(object);
                    } catch (Throwable th) {
                        // keep the first failure and attach later ones to it
                        if (throwable != null) {
                            // The same throwable is not attached to itself, since addSuppressed
                            // rejects self-suppression.
                            if (throwable != th) {
                                throwable.addSuppressed(th);
                            }
                        } else {
                            throwable = th;
                        }
                    }
                }
            }
        }
        if (throwable == null) {
            return;
        }
        throw rethrow(throwable);
    }

    /**
     * The generic cast lets a checked Throwable escape without a throws clause. It never returns;
     * the RuntimeException type only lets the caller write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
