/*
 * Continuation that resumes a SuspendOperation by calling its execute with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public ResultHolder resultHolder;
    public AuxiliaryState unused;
    public Object result;
    public final SuspendOperation body;
    public int label;

    public SuspendContinuation(SuspendOperation operation, Continuation<Object> completion) {
        super(completion);
        this.body = operation;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Sets bit 31 of label while keeping the lower bits, after storing the resumed value in
        // result.
        this.label |= 0x80000000;
        // Re-enters execute with null for the first three arguments.
        return this.body.execute(null, null, null, this);
    }
}
