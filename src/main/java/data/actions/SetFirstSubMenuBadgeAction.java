/*
 * Writes the first-sub-menu badge flag through the home repository's local data source, inside a
 * coroutine body that never suspends. The flag and repository are fixed at construction, and
 * create clones both onto each new continuation. invoke runs the clone straight through, and
 * invokeSuspend checks the start value and then makes one setter call.
 */
package data.actions;

import kotlinx.coroutines.CoroutineScope;

import jp.telbevo.reader.data.repository.DefaultHomeRepository;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

/**
 * バッジ表示フラグを更新します
 */
public final class SetFirstSubMenuBadgeAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DefaultHomeRepository repository;
    /**
     * Copied unchanged into every instance that create builds, so each run writes the same value.
     */
    public final boolean visible;

    public SetFirstSubMenuBadgeAction(DefaultHomeRepository defaultHomeRepository, boolean visible, Continuation continuation) {
        super(2, continuation);
        this.repository = defaultHomeRepository;
        this.visible = visible;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SetFirstSubMenuBadgeAction(repository, visible, continuation);
    }

    @Override
    public final Object invoke(Object arg, Object completion) {
        SetFirstSubMenuBadgeAction setFirstSubMenuBadgeAction = (SetFirstSubMenuBadgeAction) create((CoroutineScope) arg, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is thrown away, and invoke returns Unit.
        setFirstSubMenuBadgeAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        this.repository.localDataSource.setFirstSubMenuBadge(this.visible);
        return Unit.INSTANCE;
    }
}
