package app.shelf2;

/**
 * Sets a second boolean in the shelf UI state with the same retry loop.
 */
public final class StateFlagUpdate extends u8.i_2 implements B8.e_2 {
   public final ShelfViewModel viewModel;
   public boolean enabled;

   public StateFlagUpdate(ShelfViewModel viewModel, s8.c_2 completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   public final s8.c_2 create(Object value, s8.c_2 completion) {
      StateFlagUpdate update = new StateFlagUpdate(this.viewModel, completion);
      update.enabled = ((Boolean)value).booleanValue();
      return update;
   }

   public final Object invoke(Object value, Object completion) {
      Object result = ((StateFlagUpdate)this.create(((Boolean)value).booleanValue(), (s8.c_2)completion)).invokeSuspend(o8.t_2.a);
      return result;
   }

   /**
    * Mask 31 is binary 011111. Only bit 5 is clear, so just the sixth argument (flag) replaces the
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
      } while (!stateFlow.j(current, SearchShelfUiState.copy$default((SearchShelfUiState)current, null, false, null, false, false, flag, 31)));

      return o8.t_2.a;
   }
}
