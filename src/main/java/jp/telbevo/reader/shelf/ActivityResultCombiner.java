/*
 * BiFunction that takes the outcome of an open-or-update step as a result/error pair. It passes
 * that pair, with the book, mode, view, transition type and launcher captured at construction, to
 * BSFragmentActivity.handleOpenOrUpdateResult and returns that method's value.
 */
package jp.telbevo.reader.shelf;

import android.view.View;

import app.afterreading.AfterReadingLauncher;
import app.afterreading.ViewerTransitionType;

import java.util.function.BiFunction;

import jp.telbevo.reader.model.BookTitleModel;

public final class ActivityResultCombiner implements BiFunction {
   public final BSFragmentActivity activity;
   public final AfterReadingLauncher presenter;
   public final View view;
   public final ViewerTransitionType callback;
   public final BookTitleModel book;
   public final int mode;

   public ActivityResultCombiner(int mode, View view, ViewerTransitionType callback, AfterReadingLauncher presenter, BookTitleModel book, BSFragmentActivity activity) {
      this.activity = activity;
      this.presenter = presenter;
      this.view = view;
      this.callback = callback;
      this.book = book;
      this.mode = mode;
   }

   /**
    * The raw parameters are cast to Boolean and Throwable before forwarding. Each slot must hold a
    * value of that type or null; anything else fails the cast.
    */
   public final Object apply(Object result, Object error) {
      Boolean success = (Boolean)result;
      Throwable failure = (Throwable)error;
      return BSFragmentActivity.handleOpenOrUpdateResult(this.mode, this.view, this.callback, this.presenter, success, failure, this.book, this.activity);
   }
}
