/*
 * Forwards three unrelated callbacks to methods on one stored target, casting it to a different
 * type for each: a thumbnail ViewHolder, the fragment activity, or the edit fragment. An instance
 * must therefore be registered only for the callback that matches its target's type, since any
 * other use throws ClassCastException.
 */
package jp.telbevo.reader.shelf;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import jp.telbevo.reader.shelf.bar.SearchBarController;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;

public final class ShelfCallbackDelegate implements OnApplyWindowInsetsListener, SearchBarController.SearchBarCallback, OnNotifyImageUpdateListener {
    /**
     * Set once in the constructor; each callback casts it without a type check.
     */
    public final Object target;

    public ShelfCallbackDelegate(Object obj) {
        this.target = obj;
    }

    @Override // jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener
    public void notifyImageUpdate(View bookThumb, int left, int top, int right, int bottom) {
        UnpurchasedSequelAdapter.onThumbnailImageUpdate((UnpurchasedSequelAdapter.ViewHolder) this.target, bookThumb, left, top, right, bottom);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat g0_2) {
        return BSFragmentActivity.applyWindowInsets((BSFragmentActivity) this.target, view, g0_2);
    }

    @Override // jp.telbevo.reader.shelf.bar.SearchBarController.SearchBarCallback
    public void onExecute(String text) {
        ((ShelfEditFragment) this.target).applySearchText(text);
    }
}
