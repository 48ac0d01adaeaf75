package app.shelf2;

/**
 * Sets one boolean in the shelf UI state, retrying until the new state is stored.
 */
public final class StateBooleanUpdate extends u8.i_2 implements B8.e_2 {
   public final ShelfViewModel viewModel;
   public boolean enabled;

   public StateBooleanUpdate(ShelfViewModel viewModel, s8.c_2 completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final s8.c_2 create(Object value, s8.c_2 completion) {
      StateBooleanUpdate update = new StateBooleanUpdate(this.viewModel, completion);
      update.enabled = ((Boolean)value).booleanValue();
      return update;
   }

   public final Object invoke(Object value, Object completion) {
      Object result = ((StateBooleanUpdate)this.create(((Boolean)value).booleanValue(), (s8.c_2)completion)).invokeSuspend(o8.t_2.a);
      return result;
   }

   /**
    * Mask 47 is binary 101111. Only bit 4 is clear, so just the fifth argument (flag) replaces the
    * current field.
    */
   public final Object invokeSuspend(Object result) {
      boolean flag = this.enabled;
      t8.a_2 suspended = t8.a_2.COROUTINE_SUSPENDED;
      com.bumptech.glide.d_2.M(result);
      P8.k0_2 stateFlow = this.viewModel.uiStateFlow;
      Object current;

      do {
         current = stateFlow.getValue();
      } while (!stateFlow.j(current, SearchShelfUiState.copy$default((SearchShelfUiState)current, null, false, null, false, flag, false, 47)));

      return o8.t_2.a;
   }
}
