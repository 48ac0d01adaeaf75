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
 * すべての新刊バッジを消去します
 */
public final class ClearNewVolumeBadgesAction extends SuspendLambda implements Function2 {
    public final DefaultHistoryRepository repository;

    /**
     * Holds only the repository; each run clears the new-volume badges through its
     * localDataSource.
     */
    public ClearNewVolumeBadgesAction(DefaultHistoryRepository defaultHistoryRepository, Continuation2 continuation) {
        super(2, continuation);
        this.repository = defaultHistoryRepository;
    }

    /**
     * The value argument is not stored, because the action needs nothing beyond the repository.
     */
    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        return new ClearNewVolumeBadgesAction(repository, continuation);
    }

    /**
     * Always returns Unit, whatever invokeSuspend produces, so callers cannot observe a result.
     */
    @Override
    public final Object invoke(Object arg, Object completion) {
        ClearNewVolumeBadgesAction clearNewVolumeBadgesAction = (ClearNewVolumeBadgesAction) create((CoroutineScope) arg, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        clearNewVolumeBadgesAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        d_2.M(result);
        // Clears every new-volume badge with no filter, so repeating the call changes nothing
        // further.
        this.repository.localDataSource.clearAllNewVolumeBadges();
        return Unit.INSTANCE;
    }
}
