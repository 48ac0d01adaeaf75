/*
 * Continuation for a suspending d call on a SettingsEmitter. Each resumption saves the result and
 * re-enters d with a null first argument and this object. d therefore has to take its progress
 * from this object's fields, not from that argument.
 */
package app.shelf2;

import app.shelf.group.SettingsEmitter;

public final class StateFlowCollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public Object result;
   public int label;
   public final SettingsEmitter source;

   public StateFlowCollectContinuation(SettingsEmitter source, kotlin.coroutines.Continuation completion) {
      super(completion);
      this.source = source;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as a resumption
      this.label |= Integer.MIN_VALUE;
      return this.source.d(null, this);
   }
}
