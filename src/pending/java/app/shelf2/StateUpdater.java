package app.shelf2;

/**
 * Hands each received state to updateTopAppBar. It does not change the state itself.
 */
public final class StateUpdater extends u8.i_2 implements B8.e_2 {
   public final ShelfViewModel viewModel;
   public Object state;

   public StateUpdater(ShelfViewModel viewModel, s8.c_2 completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   /**
    * Each received value goes into a fresh instance, so emissions never share a state field.
    */
   public final s8.c_2 create(Object value, s8.c_2 completion) {
      StateUpdater updater = new StateUpdater(this.viewModel, completion);
      updater.state = value;
      return updater;
   }

   public final Object invoke(Object value, Object completion) {
      return ((StateUpdater)this.create((SearchShelfUiState)value, (s8.c_2)completion)).invokeSuspend(o8.t_2.a);
   }

   public final Object invokeSuspend(Object result) {
      SearchShelfUiState uiState = (SearchShelfUiState)this.state;
      t8.a_2 suspended = t8.a_2.COROUTINE_SUSPENDED;
      com.bumptech.glide.d_2.M(result);
      this.viewModel.updateTopAppBar(uiState);
      return o8.t_2.a;
   }
}
