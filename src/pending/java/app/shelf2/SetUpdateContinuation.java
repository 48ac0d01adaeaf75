package app.shelf2;

import java.util.Set;

/**
 * Replaces the selected set in the shelf UI state.
 */
public final class SetUpdateContinuation extends u8.i_2 implements B8.e_2 {
   public final ShelfViewModel viewModel;
   public Object values;

   public SetUpdateContinuation(ShelfViewModel viewModel, s8.c_2 completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final s8.c_2 create(Object value, s8.c_2 completion) {
      SetUpdateContinuation continuation = new SetUpdateContinuation(this.viewModel, completion);
      continuation.values = value;
      return continuation;
   }

   public final Object invoke(Object value, Object completion) {
      return ((SetUpdateContinuation)this.create((Set)value, (s8.c_2)completion)).invokeSuspend(o8.t_2.a);
   }

   /**
    * Mask 59 is binary 111011. Only bit 2 is clear, so copy$default takes the third argument
    * (selected) and keeps every other field.
    */
   public final Object invokeSuspend(Object result) {
      Set selected = (Set)this.values;
      t8.a_2 suspended = t8.a_2.COROUTINE_SUSPENDED;
      com.bumptech.glide.d_2.M(result);
      P8.k0_2 stateFlow = this.viewModel.uiStateFlow;
      Object current;

      // retries until the new state is stored
      do {
         current = stateFlow.getValue();
      } while (!stateFlow.j(current, SearchShelfUiState.copy$default((SearchShelfUiState)current, null, false, selected, false, false, false, 59)));

      return o8.t_2.a;
   }
}
