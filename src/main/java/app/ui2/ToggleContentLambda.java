/*
 * Captures one ToggleContent call, storing content, checked, its $changed as flags and its
 * $default as count, and replays it with a composer. invoke sets bit 0 of flags before
 * updateChangedFlags, so the replayed call is forced to run. It passes count back as the $default
 * mask, so an omitted content is again replaced by the remembered default.
 */
package app.ui2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;

public final class ToggleContentLambda implements Function2 {
   public final Function0 content;
   public final boolean checked;
   public final int flags;
   public final int count;

   public ToggleContentLambda(Function0 content, boolean checked, int flags, int count) {
      this.content = content;
      this.checked = checked;
      this.flags = flags;
      this.count = count;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Composer composer = (Composer) p1;
      ((Integer) p2).intValue();
      int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
      ComposeScreens.ToggleContent(this.content, this.checked, composer, changed, this.count);
      return Unit.INSTANCE;
   }
}
