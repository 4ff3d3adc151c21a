/*
 * Flow whose collect runs the delegate block with the collector wrapped in a CollectorBridge.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitterAdapter implements Flow<Object> {
    public final EmissionBlock delegate;

    public FlowEmitterAdapter(EmissionBlock emissionBlock) {
        this.delegate = emissionBlock;
    }

    @Override
    public final Object collect(FlowCollector<? super Object> collector, Continuation<? super Unit> continuation) {
        Object result = this.delegate.run(new CollectorBridge(collector), continuation);
        // The COROUTINE_SUSPENDED marker is passed back so the caller suspends; any other result
        // is replaced by Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
