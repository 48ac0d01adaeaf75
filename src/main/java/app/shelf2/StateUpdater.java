/*
 * A suspend lambda that passes each search-shelf UI state it is invoked with to the view model's
 * updateTopAppBar. invoke builds a fresh instance holding the state and runs the body at once. The
 * body does not suspend and returns Unit once the top bar has been updated.
 */
package app.shelf2;

public final class StateUpdater extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final ShelfViewModel viewModel;
   public Object state;

   public StateUpdater(ShelfViewModel viewModel, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      StateUpdater updater = new StateUpdater(this.viewModel, completion);
      // The state is held on the new instance, so each invocation works on the value it was given.
      updater.state = value;
      return updater;
   }

   public final Object invoke(Object value, Object completion) {
      return ((StateUpdater)this.create((SearchShelfUiState)value, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      SearchShelfUiState uiState = (SearchShelfUiState)this.state;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failure result rethrows here, and the top bar is left unchanged.
      kotlin.ResultKt.throwOnFailure(result);
      this.viewModel.updateTopAppBar(uiState);
      return kotlin.Unit.INSTANCE;
   }
}
