/*
 * Clears every new-volume badge through the history repository's local data source, inside a
 * coroutine body with no suspension point. create binds the stored repository to a new
 * continuation, and invoke creates that instance and runs invokeSuspend once. invokeSuspend
 * validates the start value and then issues the single clear call.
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
 * すべての新刊バッジを消去します
 */
public final class ClearNewVolumeBadgesAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DefaultHistoryRepository repository;

    public ClearNewVolumeBadgesAction(DefaultHistoryRepository defaultHistoryRepository, Continuation continuation) {
        super(2, continuation);
        this.repository = defaultHistoryRepository;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope passed in is ignored, and only the repository carries over to the new
        // instance.
        return new ClearNewVolumeBadgesAction(repository, continuation);
    }

    @Override
    public final Object invoke(Object arg, Object completion) {
        ClearNewVolumeBadgesAction clearNewVolumeBadgesAction = (ClearNewVolumeBadgesAction) create((CoroutineScope) arg, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The return value is discarded, so callers of invoke always get Unit back.
        clearNewVolumeBadgesAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Throws the wrapped exception if the start value is a failed Result, before any badge is
        // touched.
        ResultKt.throwOnFailure(result);
        this.repository.localDataSource.clearAllNewVolumeBadges();
        return Unit.INSTANCE;
    }
}
