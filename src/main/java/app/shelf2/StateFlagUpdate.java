/*
 * A suspend lambda that sets the acquiring flag, the last field, of the view model's search-shelf
 * UI state to the Boolean it is invoked with. invoke unboxes the value, builds a fresh instance
 * and runs the body at once without suspending. The screen mode, permissions, selected ids and
 * syncing flag are copied unchanged from the state being replaced.
 */
package app.shelf2;

public final class StateFlagUpdate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final ShelfViewModel viewModel;
   public boolean enabled;

   public StateFlagUpdate(ShelfViewModel viewModel, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      StateFlagUpdate update = new StateFlagUpdate(this.viewModel, completion);
      // A null value fails this unboxing with NullPointerException.
      update.enabled = ((Boolean)value).booleanValue();
      return update;
   }

   public final Object invoke(Object value, Object completion) {
      Object result = ((StateFlagUpdate)this.create(((Boolean)value).booleanValue(), (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
      return result;
   }

   public final Object invokeSuspend(Object result) {
      boolean flag = this.enabled;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed result rethrows here, so no update is attempted.
      kotlin.ResultKt.throwOnFailure(result);
      kotlinx.coroutines.flow.MutableStateFlow stateFlow = this.viewModel.getUiStateFlow();
      Object current;

      do {
         // Each pass copies from the value just read; if compareAndSet finds the state replaced by
         // another writer, the loop reads again, so that writer's fields are kept and only the
         // acquiring flag is overwritten.
         current = stateFlow.getValue();
      } while (!stateFlow.compareAndSet(current, ((SearchShelfUiState)current).copy(((SearchShelfUiState)current).getScreenMode(), ((SearchShelfUiState)current).getCanEdit(), ((SearchShelfUiState)current).getSelectedBookIds(), ((SearchShelfUiState)current).getCanMoveBooks(), ((SearchShelfUiState)current).isSyncing(), flag)));

      return kotlin.Unit.INSTANCE;
   }
}
