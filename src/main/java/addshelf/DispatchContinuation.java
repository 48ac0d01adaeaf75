/*
 * Runs trivial four-argument coroutine bodies that finish at once. invoke checks that two of its
 * arguments are Booleans, builds a fresh instance with the matching id and calls its
 * invokeSuspend. That call only rethrows a failed result and otherwise returns Unit. No branch
 * reads the argument values beyond unboxing them, stores state or suspends, so each call completes
 * synchronously and the caller gets Unit back. Branches differ only in which arguments they unbox.
 */
package addshelf;

// Several four-argument suspend lambdas merged into one class; classId selects which one runs.
public final class DispatchContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function4<Object, Object, Object, Object, Object> {
    /**
     * Chooses the branch in both invoke and invokeSuspend; ids 0 to 6 have their own cases and any
     * other value falls to the default branch.
     */
    public final int classId;

    /**
     * Arity and the completion continuation go straight to SuspendLambda; invoke always passes
     * arity 4.
     */
    public DispatchContinuation(int arity, kotlin.coroutines.Continuation continuation, int classId) {
        super(arity, continuation);
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object completion) {
        // Unboxing with booleanValue throws a NullPointerException for a null argument and a
        // ClassCastException for a non-Boolean one, so a wrong argument type fails here before any
        // body runs.
        switch (this.classId) {
            case 0: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                // Each call gets its own instance bound to the caller's completion continuation;
                // the id is carried over so invokeSuspend picks the same case.
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 0);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                // Returning Unit rather than COROUTINE_SUSPENDED tells the caller the body has
                // already completed.
                return unit;
            }
            case 1: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 1);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 3);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 4);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            case 5: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 5);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            // Unlike the other cases, id 6 unboxes the first and second arguments and leaves the
            // third unchecked.
            case 6: {
                ((Boolean) first).booleanValue();
                ((Boolean) second).booleanValue();
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 6);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
            default: {
                ((Boolean) second).booleanValue();
                ((Boolean) third).booleanValue();
                // Any id outside 0 to 6 is rebuilt as 7; invokeSuspend's default branch handles
                // every such id the same way, so the result does not change.
                DispatchContinuation dispatchContinuation = new DispatchContinuation(4, (kotlin.coroutines.Continuation) completion, 7);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                dispatchContinuation.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Every case has the same body and returns Unit directly, so no branch suspends.
        switch (this.classId) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // throwOnFailure rethrows the exception held by a failed result; the Unit passed
                // from invoke is a success, so on that path the branch simply returns Unit.
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
