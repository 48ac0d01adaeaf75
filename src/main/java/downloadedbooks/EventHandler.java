/*
 * Suspend lambda that hands each DownloadedBooksUiState it receives to the view model's
 * applyTopAppBarState. invoke creates a new instance bound to the same model, stores the state in
 * event and runs the body straight away. The body does not suspend, so invoke returns Unit.
 */
package downloadedbooks;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class EventHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object event;
    public final DownloadedBooksViewModel model;

    public EventHandler(DownloadedBooksViewModel model, Continuation completion) {
        super(2, completion);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The cast runs before the failure check, so an argument of the wrong type throws
        // ClassCastException first.
        DownloadedBooksUiState event = (DownloadedBooksUiState) this.event;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, before the model is touched.
        kotlin.ResultKt.throwOnFailure(result);
        DownloadedBooksViewModel viewModel = this.model;
        viewModel.applyTopAppBarState(event);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object event, Continuation completion) {
        // Each invocation gets its own instance bound to the same model, so concurrent events do
        // not overwrite one another's event field.
        EventHandler handler = new EventHandler(model, completion);
        handler.event = event;
        return handler;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        EventHandler handler = (EventHandler) create((DownloadedBooksUiState) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }
}
