/*
 * Two-argument suspend lambda that closes its DensityDelegate owner when run and completes with
 * Unit without suspending.
 */
package app.closure;

public final class FlushEffect extends coroutinebase.SuspendLambda implements functions.Function2 {

    public final DensityDelegate owner;

    public FlushEffect(DensityDelegate owner, coroutinecontext.Continuation2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    /**
     * create ignores value and binds a new instance to the same owner and the given completion.
     */
    @Override
    public final coroutinecontext.Continuation2 create(Object value, coroutinecontext.Continuation2 completion) {
        return new FlushEffect(owner, completion);
    }

    /**
     * Builds a fresh copy bound to completion and runs its body immediately, returning Unit. A
     * scope that is not a CoroutineScope makes the cast throw.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        FlushEffect effect = (FlushEffect) create((dispatch.CoroutineScope) scope, (coroutinecontext.Continuation2) completion);
        basics.Unit unit = basics.Unit.INSTANCE;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        intrinsics.CoroutineSingletons suspended = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        this.owner.close();
        return basics.Unit.INSTANCE;
    }
}
