/*
 * Suspend lambda that, when run, marks its DensityDelegate owner as awaiting and releases
 * closeSignal if it is held. It completes with Unit without suspending.
 */
package app.closure;

public final class ResetDirtyEffect extends coroutinebase.SuspendLambda implements functions.Function2 {

    public final DensityDelegate owner;

    public ResetDirtyEffect(DensityDelegate owner, coroutinecontext.Continuation2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final coroutinecontext.Continuation2 create(Object value, coroutinecontext.Continuation2 completion) {
        return new ResetDirtyEffect(owner, completion);
    }

    /**
     * invoke runs the body at once on a fresh copy and returns Unit; a scope that is not a
     * CoroutineScope fails the cast.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        ResetDirtyEffect effect = (ResetDirtyEffect) create((dispatch.CoroutineScope) scope, (coroutinecontext.Continuation2) completion);
        basics.Unit unit = basics.Unit.INSTANCE;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        intrinsics.CoroutineSingletons suspended = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        DensityDelegate owner = this.owner;
        // awaiting is set before the unlock, so it is already true by the time anything waiting on
        // closeSignal is released.
        owner.awaiting = true;

        sync.SignalLock signal = owner.closeSignal;
        // Unlock is only attempted on a held lock, so running this effect twice leaves the lock
        // unlocked without a second unlock.
        if (signal.isLocked()) {
            signal.unlock(null);
        }
        return basics.Unit.INSTANCE;
    }
}
