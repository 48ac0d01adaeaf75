package app.ui2;

import functions.Function2;
import functions.Supplier;

import runtime.ComposeLocalStore;
import runtime.Composer;

import lang.UnitValue;

/**
 * The restart entry for TabLayout; flagBits is the original default mask, so Suppliers that were
 * defaulted are resolved again from remembered slots.
 */
public final class TabLayoutLambda implements Function2 {
   public final Supplier leading;
   public final Supplier center;
   public final Supplier trailing;
   public final boolean enabled;
   public final int changed;
   public final int flagBits;

   public TabLayoutLambda(Supplier leading, Supplier center, Supplier trailing, boolean enabled, int changed, int flagBits) {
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
      // Bit 1 forces execution; the remaining caller bits are adjusted by updateChangedFlags
      // before the call is repeated.
      int updatedChanged = ComposeLocalStore.updateChangedFlags(this.changed | 1);
      ComposeScreens.TabLayout(this.leading, this.center, this.trailing, this.enabled, composer, updatedChanged, this.flagBits);
      return UnitValue.instance;
   }
}
