/*
 * A suspend lambda that writes a set of selected book ids into the view model's search-shelf UI
 * state. invoke builds a fresh instance holding the set and runs its body at once. The body
 * replaces only the selected ids and copies screen mode, edit and move permissions, syncing and
 * acquiring flags from the current state. It never suspends and returns Unit.
 */
package app.shelf2;

import java.util.Set;

public final class SetUpdateContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final ShelfViewModel viewModel;
   /**
    * The set given to create, read once at the start of invokeSuspend.
    */
   public Object values;

   public SetUpdateContinuation(ShelfViewModel viewModel, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      SetUpdateContinuation continuation = new SetUpdateContinuation(this.viewModel, completion);
      continuation.values = value;
      return continuation;
   }

   public final Object invoke(Object value, Object completion) {
      return ((SetUpdateContinuation)this.create((Set)value, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      Set selected = (Set)this.values;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failure result is rethrown here, before the state flow is read or changed.
      kotlin.ResultKt.throwOnFailure(result);
      kotlinx.coroutines.flow.MutableStateFlow stateFlow = this.viewModel.getUiStateFlow();
      Object current;

      // retries until the new state is stored
      do {
         // compareAndSet fails when another writer replaced the state after this read, so the copy
         // is rebuilt from the newer state rather than overwriting that change.
         current = stateFlow.getValue();
      } while (!stateFlow.compareAndSet(current, ((SearchShelfUiState)current).copy(((SearchShelfUiState)current).getScreenMode(), ((SearchShelfUiState)current).getCanEdit(), selected, ((SearchShelfUiState)current).getCanMoveBooks(), ((SearchShelfUiState)current).isSyncing(), ((SearchShelfUiState)current).isAcquiring())));

      return kotlin.Unit.INSTANCE;
   }
}
