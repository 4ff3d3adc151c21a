package unnamed;

/**
 * Adapts an emission block into a flow, wrapping each collector in a bridge.
 */
public final class FlowEmitterAdapter implements qu0 {
    public final EmissionBlock delegate;

    public FlowEmitterAdapter(EmissionBlock emissionBlock) {
        this.delegate = emissionBlock;
    }

    @Override
    public final Object a(ru0 collector, pO continuation) {
        Object a = this.delegate.run(new CollectorBridge(collector), continuation);
        // Passes the suspend marker through; otherwise reports plain completion.
        return a == pQ.COROUTINE_SUSPENDED ? a : Xv3.a;
    }
}
