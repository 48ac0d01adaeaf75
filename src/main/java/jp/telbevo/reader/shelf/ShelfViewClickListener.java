/*
 * View click listener shared by three buttons on different screens. The action code picks which
 * static handler receives the untyped target and the clicked view.
 */
package jp.telbevo.reader.shelf;

import android.view.View;

public final class ShelfViewClickListener implements android.view.View.OnClickListener {
   public final int action;
   public final Object target;

   public ShelfViewClickListener(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   public final void onClick(View view) {
      // A target not matching its code's cast throws ClassCastException on click; unlisted codes
      // expect an UnpurchasedSequelFragment.
      switch (this.action) {
         case 0:
            // Code 0 handles the move-data dialog button of the settings activity. Code 1 handles
            // the free-book search button.
            BSShelfDetailConfigActivity.onMoveDialogButtonClicked((BSShelfDetailConfigActivity)this.target, view);
            return;
         case 1:
            FreeBookInstructionFragment.onFindFreeBooksBtnClick((FreeBookInstructionFragment)this.target, view);
            return;
         default:
            UnpurchasedSequelFragment.onBackButtonClick((UnpurchasedSequelFragment)this.target, view);
      }
   }
}
