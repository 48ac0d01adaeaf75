/*
 * A suspend lambda that sets the syncing flag of the view model's search-shelf UI state to the
 * Boolean it is invoked with. invoke unboxes the value, builds a fresh instance holding it and
 * runs the body at once without suspending. Every other state field is copied from the current
 * value, so only the syncing flag changes.
 */
package app.shelf2;

public final class StateBooleanUpdate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final ShelfViewModel viewModel;
   public boolean enabled;

   public StateBooleanUpdate(ShelfViewModel viewModel, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      StateBooleanUpdate update = new StateBooleanUpdate(this.viewModel, completion);
      // Unboxing means a null value throws NullPointerException here, before any state is read.
      update.enabled = ((Boolean)value).booleanValue();
      return update;
   }

   public final Object invoke(Object value, Object completion) {
      Object result = ((StateBooleanUpdate)this.create(((Boolean)value).booleanValue(), (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
      return result;
   }

   public final Object invokeSuspend(Object result) {
      boolean flag = this.enabled;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failure result is rethrown before the state is touched.
      kotlin.ResultKt.throwOnFailure(result);
      kotlinx.coroutines.flow.MutableStateFlow stateFlow = this.viewModel.getUiStateFlow();
      Object current;

      do {
         // The read and the compareAndSet repeat until no other writer changed the state in
         // between. For example, if the selected ids changed meanwhile, the retry keeps the new
         // ids and still applies flag.
         current = stateFlow.getValue();
      } while (!stateFlow.compareAndSet(current, ((SearchShelfUiState)current).copy(((SearchShelfUiState)current).getScreenMode(), ((SearchShelfUiState)current).getCanEdit(), ((SearchShelfUiState)current).getSelectedBookIds(), ((SearchShelfUiState)current).getCanMoveBooks(), flag, ((SearchShelfUiState)current).isAcquiring())));

      return kotlin.Unit.INSTANCE;
   }
}
