/*
 * A one-argument function that returns a new BoundClosure of the stored owner and source on each
 * call.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClosureFactory extends Lambda implements Function1 {
    public final ClosureOwner owner;
    public final ClosureSource source;

    public ClosureFactory(ClosureOwner closureOwner, ClosureSource closureSource) {
        super(1);
        this.owner = closureOwner;
        this.source = closureSource;
    }

    @Override
    public final Object invoke(Object object) {
        // The argument is only cast, so a non-ClosureInput throws ClassCastException; its value is
        // otherwise unused.
        ClosureInput input = (ClosureInput) object;
        return new BoundClosure(this.owner, this.source);
    }
}
