/*
 * Suspend lambda that ignores its argument and completes with the StateValue it was built with.
 * invoke creates a fresh instance bound to the same provider and returns what invokeSuspend gives.
 */
package coroutines;

import functions.Function2;
import runtime.Unit;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import suspension.SuspendLambda;

public final class ValueSuspendLambda extends SuspendLambda implements Function2<StateValue, Continuation2<? super StateValue>, Object> {

    public final StateValue provider;

    public ValueSuspendLambda(StateValue stateValue, Continuation2 completion) {
        super(2, completion);
        this.provider = stateValue;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        // The incoming value is dropped; only provider carries over to the new instance.
        return new ValueSuspendLambda(provider, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Unlike invoke methods that always answer Unit, this one passes the body's result
        // through, which is the provider.
        return ((ValueSuspendLambda) create((StateValue) value, (Continuation2) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        // The body never suspends, so the provider is returned directly.
        return provider;
    }
}
