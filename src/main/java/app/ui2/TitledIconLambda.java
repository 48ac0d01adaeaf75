/*
 * Replays SectionTitle with the stored title resource id and long value when invoked with a
 * composer; the Integer argument is read and discarded.
 */
package app.ui2;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;

public final class TitledIconLambda implements Function2 {
   public final int titleRes;
   public final long tint;

   public TitledIconLambda(int titleRes, int count, long tint) {
      this.titleRes = titleRes;
      this.tint = tint;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Composer composer = (Composer) p1;
      ((Integer) p2).intValue();
      // The flags come from the constant 55, which has bit 0 set and both bits of each parameter
      // slot, rather than from any stored value.
      int changed = RecomposeScopeImplKt.updateChangedFlags(55);
      ComposeScreens.SectionTitle(this.titleRes, this.tint, composer, changed);
      return Unit.INSTANCE;
   }
}
