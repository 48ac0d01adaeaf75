package app.shelf2;

import app.shelf.group.SettingsEmitter;

public final class StateFlowCollectContinuation extends u8.c_2 {
   public Object result;
   public int label;
   public final SettingsEmitter source;

   public StateFlowCollectContinuation(SettingsEmitter source, s8.c_2 completion) {
      super(completion);
      this.source = source;
   }

   /**
    * Stores the result and re-enters source.d with this same object.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as a resumption
      this.label |= Integer.MIN_VALUE;
      return this.source.d(null, this);
   }
}
