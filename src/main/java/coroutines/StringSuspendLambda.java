/*
 * Kotlin suspend lambda that takes one argument, casts it to String and finishes with Unit without
 * using it. invoke builds a fresh instance through create, which stores the argument in input, and
 * then runs the body at once. The body never suspends, so invoke returns Unit directly.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class StringSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object input;
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the exception if the resume result carries a failure.
        kotlin.ResultKt.throwOnFailure(result);
        // A non-String input fails here with ClassCastException; null passes the cast.
        String value = (String) this.input;
        return Unit.INSTANCE;
    }

    public StringSuspendLambda(int parameterCount, Continuation completion) {
        super(parameterCount, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each call gets its own instance, so input is never shared between runs.
        StringSuspendLambda suspendLambda = new StringSuspendLambda(2, completion);
        suspendLambda.input = value;
        return suspendLambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        StringSuspendLambda suspendLambda = (StringSuspendLambda) create((String) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        suspendLambda.invokeSuspend(unit);
        return unit;
    }
}
