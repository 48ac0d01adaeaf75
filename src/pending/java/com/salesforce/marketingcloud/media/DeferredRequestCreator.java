/*
 * Postpones an image request until its ImageView has a measured size. It listens for attach
 * events, and while the view is attached it waits for a pre-draw pass. On the first pre-draw with
 * a positive width and height it removes its listeners, resizes the request to that size and loads
 * it into the view. cancel removes the same listeners, so nothing is loaded afterwards.
 */
package com.salesforce.marketingcloud.media;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** A deferred request to load an image. */
public class DeferredRequestCreator implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private final RequestCreator creator;
    final WeakReference<ImageView> target;
    Callback callback;

    public DeferredRequestCreator(RequestCreator creator, ImageView target, Callback callback) {
        this.creator = creator;
        this.target = new WeakReference<>(target);
        this.callback = callback;

        // An attach event does not fire for a view that is already attached, so the window token
        // check below registers the pre-draw listener directly in that case.
        target.addOnAttachStateChangeListener(this);

        // If a target has been attached, add the preDrawListener.
        if (target.getWindowToken() != null) {
            onViewAttachedToWindow(target);
        }
    }

    public void cancel() {
        callback = null;
        ImageView target = this.target.get();
        // If the view is already collected there is nothing left to unregister from.
        if (target == null) {
            return;
        }

        this.target.clear();
        target.removeOnAttachStateChangeListener(this);

        ViewTreeObserver vto = target.getViewTreeObserver();
        // Removing a listener through an observer that is no longer alive throws
        // IllegalStateException, so a dead observer is skipped.
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(this);
        }
    }

    @Override public boolean onPreDraw() {
        ImageView target = this.target.get();
        if (target == null) {
            // Returning true in every branch lets the current frame draw normally.
            return true;
        }

        ViewTreeObserver vto = target.getViewTreeObserver();
        if (!vto.isAlive()) {
            return true;
        }

        int width = target.getWidth();
        int height = target.getHeight();

        // The view has not been laid out yet, so the listener stays registered to try again on the
        // next pre-draw.
        if (width <= 0 || height <= 0) {
            return true;
        }

        // Listeners are removed and the reference is cleared before loading, so the request runs
        // once and a later cancel returns early.
        target.removeOnAttachStateChangeListener(this);
        vto.removeOnPreDrawListener(this);
        this.target.clear();

        // Example: a view measured at 300 by 200 gets a request resized to 300 by 200.
        this.creator.resize(width, height).into(target, callback);
        return true;
    }

    @Override public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
}
