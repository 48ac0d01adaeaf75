/*
 * Dialog click listener that holds a book, its mode, the clicked view, a transition type and a
 * launcher. It forwards each button press, with those values and the dialog and button index, to
 * the static BSFragmentActivity.onBookDialogClick. The values are fixed at construction, so one
 * instance serves one dialog for one book.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;
import android.view.View;

import app.afterreading.AfterReadingLauncher;
import app.afterreading.ViewerTransitionType;

import jp.telbevo.reader.model.BookTitleModel;

public final class ActivityBookClickListener implements DialogInterface.OnClickListener {
   public final BSFragmentActivity activity;
   public final AfterReadingLauncher presenter;
   public final BookTitleModel book;
   public final int mode;
   public final View view;
   public final ViewerTransitionType callback;

   /**
    * Parameters run mode first and activity last, not in field order. This is the same order as
    * the ActivityResultCombiner constructor, so a caller can pass one argument list to both.
    */
   public ActivityBookClickListener(int mode, View view, ViewerTransitionType callback, AfterReadingLauncher presenter, BookTitleModel book, BSFragmentActivity activity) {
      this.activity = activity;
      this.presenter = presenter;
      this.book = book;
      this.mode = mode;
      this.view = view;
      this.callback = callback;
   }

   public final void onClick(DialogInterface dialog, int which) {
      View view = this.view;
      ViewerTransitionType callback = this.callback;
      BSFragmentActivity.onBookDialogClick(this.activity, this.presenter, this.book, this.mode, view, callback, dialog, which);
   }
}
