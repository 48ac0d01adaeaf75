/*
 * Clears the kebab-menu badge inside a coroutine body that never suspends. The caller supplies the
 * history repository once, and create copies it into a fresh instance for each run. invoke builds
 * that instance and drives invokeSuspend to the end, and invokeSuspend checks the start value
 * before making one call on the repository's local data source.
 */
package data.actions;

import kotlinx.coroutines.CoroutineScope;

import jp.telbevo.reader.data.repository.DefaultHistoryRepository;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

/**
 * ケバブメニューのバッジを消去します
 */
public final class ClearKebabMenuBadgeAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DefaultHistoryRepository repository;

    public ClearKebabMenuBadgeAction(DefaultHistoryRepository defaultHistoryRepository, Continuation continuation) {
        super(2, continuation);
        this.repository = defaultHistoryRepository;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearKebabMenuBadgeAction(repository, continuation);
    }

    @Override
    public final Object invoke(Object arg, Object completion) {
        ClearKebabMenuBadgeAction clearKebabMenuBadgeAction = (ClearKebabMenuBadgeAction) create((CoroutineScope) arg, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // Whatever invokeSuspend returns is dropped, and invoke always returns the same Unit.
        clearKebabMenuBadgeAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed Result is rethrown here, so a run started with a failure never reaches the
        // clear call.
        ResultKt.throwOnFailure(result);
        this.repository.localDataSource.clearKebabMenuBadge();
        return Unit.INSTANCE;
    }
}
