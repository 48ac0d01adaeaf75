package data.actions;

import coroutines.CoroutineScope;

import jp.telbevo.reader.data.repository.DefaultHistoryRepository;

import core.Unit;

import continuations.Continuation2;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import functions.Function2;

import com.bumptech.glide.d_2;

/**
 * ケバブメニューのバッジを消去します
 */
public final class ClearKebabMenuBadgeAction extends SuspendLambda implements Function2 {
    public final DefaultHistoryRepository repository;

    /**
     * Holds only the repository; each run clears the kebab menu badge through its localDataSource.
     */
    public ClearKebabMenuBadgeAction(DefaultHistoryRepository defaultHistoryRepository, Continuation2 continuation) {
        super(2, continuation);
        this.repository = defaultHistoryRepository;
    }

    /**
     * The value argument is not stored, because the action needs nothing beyond the repository.
     */
    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new ClearKebabMenuBadgeAction(repository, continuation);
    }

    /**
     * Always returns Unit, whatever invokeSuspend produces, so callers cannot observe a result.
     */
    @Override
    public final Object invoke(Object arg, Object completion) {
        ClearKebabMenuBadgeAction clearKebabMenuBadgeAction = (ClearKebabMenuBadgeAction) create((CoroutineScope) arg, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        clearKebabMenuBadgeAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        d_2.M(result);
        // There is no condition, so running the action again has the same effect.
        this.repository.localDataSource.clearKebabMenuBadge();
        return Unit.INSTANCE;
    }
}
