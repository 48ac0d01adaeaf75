/*
 * Holds the arguments of one TabLayout call and replays that call when invoked as a Function2 with
 * a composer and an Integer that is read and discarded. invoke ORs 1, the force bit, into the
 * stored flags before updateChangedFlags, so the replayed call does not skip its body.
 */
package app.ui2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;

public final class TabLayoutLambda implements Function2 {
   public final Function0 leading;
   public final Function0 center;
   public final Function0 trailing;
   public final boolean enabled;
   public final int changed;
   /**
    * Passed back as TabLayout's $default mask, so omitted lambdas are taken from remembered slots
    * again on every replay.
    */
   public final int flagBits;

   public TabLayoutLambda(Function0 leading, Function0 center, Function0 trailing, boolean enabled, int changed, int flagBits) {
      this.leading = leading;
      this.center = center;
      this.trailing = trailing;
      this.enabled = enabled;
      this.changed = changed;
      this.flagBits = flagBits;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Composer composer = (Composer) p1;
      ((Integer) p2).intValue();
      int updatedChanged = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      ComposeScreens.TabLayout(this.leading, this.center, this.trailing, this.enabled, composer, updatedChanged, this.flagBits);
      return Unit.INSTANCE;
   }
}
