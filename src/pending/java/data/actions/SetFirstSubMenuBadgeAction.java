package data.actions;

import coroutines.CoroutineScope;

import jp.telbevo.reader.data.repository.DefaultHomeRepository;

import core.Unit;

import continuations.Continuation2;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import functions.Function2;

import com.bumptech.glide.d_2;

/**
 * バッジ表示フラグを更新します
 */
public final class SetFirstSubMenuBadgeAction extends SuspendLambda implements Function2 {
    public final DefaultHomeRepository repository;
    public final boolean visible;

    /**
     * The visible value is fixed at construction time; create copies it, so each run writes the
     * same flag.
     */
    public SetFirstSubMenuBadgeAction(DefaultHomeRepository defaultHomeRepository, boolean visible, Continuation2 continuation) {
        super(2, continuation);
        this.repository = defaultHomeRepository;
        this.visible = visible;
    }

    /**
     * The value argument is ignored; the copy keeps the same repository and visible flag.
     */
    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new SetFirstSubMenuBadgeAction(repository, visible, continuation);
    }

    /**
     * Always returns Unit, whatever invokeSuspend produces, so callers cannot observe a result.
     */
    @Override
    public final Object invoke(Object arg, Object completion) {
        SetFirstSubMenuBadgeAction setFirstSubMenuBadgeAction = (SetFirstSubMenuBadgeAction) create((CoroutineScope) arg, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        setFirstSubMenuBadgeAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        d_2.M(result);
        // Writes the flag unconditionally, even when it already holds this value.
        this.repository.localDataSource.setFirstSubMenuBadge(this.visible);
        return Unit.INSTANCE;
    }
}
