/*
 * Re-runs one of the ComposeScreens functions when Compose restarts its scope. invoke takes the
 * Composer as its first argument and ignores the second. It picks the function by kind and passes
 * the stored argument to the functions that take one. One class serves every function, so each
 * restartable function stores only its kind, its changed bits and its parameter.
 */
package restart;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.ui2.ComposeScreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * The restart entry of ComposeScreens' functions: kind names the function, changed is the
 * caller's original bits and argument the one parameter a function takes, if any. The re-run
 * gets the caller's bits with the force bit set.
 */
public final class UpdateScopeLambda implements Function2 {
   public final int changed;
   public final int kind;
   public final Object argument;

   public UpdateScopeLambda(int changed, int kind) {
      this(changed, kind, null);
   }

   public UpdateScopeLambda(int changed, int kind, Object argument) {
      this.changed = changed;
      this.kind = kind;
      this.argument = argument;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Composer composer = (Composer) p1;
      // Bit 0 is or-ed in before updateChangedFlags adjusts the bits, and that forces the re-run.
      // For example, changed 6 becomes 7, and 7 stays 7.
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      switch (this.kind) {
         case 1:
            ComposeScreens.ItemIcon((Modifier) this.argument, composer, flags);
            break;
         case 2:
            ComposeScreens.BadgeIcon((Modifier) this.argument, composer, flags);
            break;
         case 7:
            ComposeScreens.AccountChip((Function0) this.argument, composer, flags);
            break;
         case 19:
            ComposeScreens.SettingsScreen(composer, flags);
            break;
         case 20:
            ComposeScreens.ErrorMessage(composer, flags);
            break;
         case 21:
            ComposeScreens.EmptyStateMessage(composer, flags);
            break;
         case 22:
            ComposeScreens.LoadingIndicator(composer, flags);
            break;
         case 23:
            ComposeScreens.TitleText(composer, flags);
            break;
         // Every kind without a case, such as 3 or 24, draws ButtonLabel, so a new function needs
         // its own case above.
         default:
            ComposeScreens.ButtonLabel(composer, flags);
            break;
      }
      return Unit.INSTANCE;
   }
}
