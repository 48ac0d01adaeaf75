/*
 * Queries volumes from the book repository's shelf database for a stored key and position, inside
 * a coroutine body with no suspension point. create copies the repository, key and position onto a
 * new continuation. invoke runs it and passes back what invokeSuspend returns, so the caller
 * receives the query result itself rather than Unit.
 */
package data.actions;

import kotlinx.coroutines.CoroutineScope;

import app.storage.BookDatabase;

import app.error.DatabaseException;

import com.google.firebase.Firebase;

import kotlin.ResultKt;

import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;

import jp.telbevo.reader.data.repository.DefaultBookRepository;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/**
 * 棚マネージャーから読み込みます。失敗時は例外を記録し、空の結果を返します
 */
public final class ShelfLoadAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DefaultBookRepository repository;
    public final String shelfKey;
    public final int position;

    public ShelfLoadAction(DefaultBookRepository defaultBookRepository, String shelfKey, int position, Continuation continuation) {
        super(2, continuation);
        this.repository = defaultBookRepository;
        this.shelfKey = shelfKey;
        this.position = position;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        String str = this.shelfKey;
        int index = this.position;
        return new ShelfLoadAction(repository, str, index, continuation);
    }

    /**
     * Returns whatever invokeSuspend returns, so callers get either the query result or
     * an empty list.
     */
    @Override
    public final Object invoke(Object arg, Object completion) {
        CoroutineScope scope = (CoroutineScope) arg;
        Continuation continuation = (Continuation) completion;
        ShelfLoadAction shelfLoadAction = (ShelfLoadAction) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        return shelfLoadAction.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The failure check sits outside the try, so a failed start value is rethrown and is not
        // turned into an empty list.
        ResultKt.throwOnFailure(result);
        // Only DatabaseException is caught, and any other exception from the query reaches the
        // caller.
        try {
            BookDatabase bookDatabase = this.repository.shelfManager;
            String str = this.shelfKey;
            // Position is passed first and the key second, the reverse of their order in the
            // constructor.
            return bookDatabase.queryVolumes(this.position, str);
        } catch (DatabaseException e) {
            Firebase app = Firebase.INSTANCE;
            // The exception is recorded with the default Firebase app's Crashlytics instance
            // before the empty list is returned.
            FirebaseCrashlyticsKt.getCrashlytics(app).recordException(e);
            // The empty list is shared, so every failure returns the same object.
            return CollectionsKt.emptyList();
        }
    }
}
