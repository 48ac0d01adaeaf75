package coroutines;

import functions.Function2;
import runtime.Unit;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import suspension.SuspendLambda;

/**
 * Suspend lambda taking a String; it reads the input and finishes immediately with Unit.
 */
public final class StringSuspendLambda extends SuspendLambda implements Function2<String, Continuation2<? super Unit>, Object> {
    public Object input;
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Checks the incoming result before the body runs.
        com.bumptech.glide.d_2.M(result);
        String value = (String) this.input;
        return Unit.INSTANCE;
    }

    public StringSuspendLambda(int parameterCount, Continuation2 completion) {
        super(parameterCount, completion);
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        // Each call gets a fresh instance so the captured input is not shared.
        StringSuspendLambda suspendLambda = new StringSuspendLambda(2, completion);
        suspendLambda.input = value;
        return suspendLambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Runs the body at once; its return value is discarded and Unit returned.
        StringSuspendLambda suspendLambda = (StringSuspendLambda) create((String) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        suspendLambda.invokeSuspend(unit);
        return unit;
    }
}
