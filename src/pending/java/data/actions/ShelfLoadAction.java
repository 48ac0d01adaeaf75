package data.actions;

import coroutines.CoroutineScope;

import app.storage.BookDatabase;

import app.error.DatabaseException;

import app.inject.CrashReporter;

import com.bumptech.glide.d_2;

import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;

import jp.telbevo.reader.data.repository.DefaultBookRepository;

import core.Unit;

import results.EmptyResult;

import continuations.Continuation2;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

import functions.Function2;

/**
 * 棚マネージャーから読み込みます。失敗時は例外を記録し、空の結果を返します
 */
public final class ShelfLoadAction extends SuspendLambda implements Function2 {
    /**
     * Repository whose shelfManager is queried on each run; it is passed unchanged to every copy
     * made by create.
     */
    public final DefaultBookRepository repository;
    public final String shelfKey;
    public final int position;

    public ShelfLoadAction(DefaultBookRepository defaultBookRepository, String shelfKey, int position, Continuation2 continuation) {
        super(2, continuation);
        this.repository = defaultBookRepository;
        this.shelfKey = shelfKey;
        this.position = position;
    }

    /**
     * The scope argument is ignored; only the captured key and position go into the fresh
     * instance.
     */
    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        String str = this.shelfKey;
        int index = this.position;
        return new ShelfLoadAction(repository, str, index, continuation);
    }

    /**
     * Returns whatever invokeSuspend returns, so callers get either the query result or
     * EmptyResult.INSTANCE.
     */
    @Override
    public final Object invoke(Object arg, Object completion) {
        CoroutineScope scope = (CoroutineScope) arg;
        Continuation2 continuation = (Continuation2) completion;
        ShelfLoadAction shelfLoadAction = (ShelfLoadAction) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        return shelfLoadAction.invokeSuspend(unit);
    }

    /**
     * Only DatabaseException is caught here; any other exception from queryVolumes reaches the
     * caller.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        d_2.M(result);
        try {
            BookDatabase bookDatabase = this.repository.shelfManager;
            String str = this.shelfKey;
            // The position is passed first and the key second, the reverse of the field order.
            return bookDatabase.queryVolumes(this.position, str);
        } catch (DatabaseException e) {
            CrashReporter app = CrashReporter.INSTANCE;
            // The failure is reported to Crashlytics before falling back, so the error stays
            // visible while the caller still gets a result.
            FirebaseCrashlyticsKt.getCrashlytics(app).recordException(e);
            // EmptyResult.INSTANCE is shared, so every failure returns the same object.
            return EmptyResult.INSTANCE;
        }
    }
}
