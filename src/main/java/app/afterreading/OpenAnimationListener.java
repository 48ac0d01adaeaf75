/*
 * Relays the start and end of a viewer-opening animation to the object it was built for, chosen by
 * kind. On start it only forwards onStartOpenViewerAnimation to the target's listener. On end it
 * shows and raises the animation_layout view, starts the target's prepared thread, then forwards
 * onEndOpenViewerAnimation. The target is cast in every callback, so kind and target must agree or
 * a ClassCastException follows.
 */
package app.afterreading;

import jp.telbevo.reader.R;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public final class OpenAnimationListener implements Animation.AnimationListener {
    // 0: target is an AfterReadingLauncher, otherwise a DelegateViewer
    public final int kind;
    /**
     * Held as Object because its real type depends on kind; both fields are final, so the pairing
     * cannot change after construction.
     */
    public final Object target;
    private final void reserveEndHook(Animation animation) {
     
    }



    private final void reserveStartHook(Animation animation) {
    

    }

    /**
     * The target comes first and the kind second, the reverse of the field order.
     */
    public OpenAnimationListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
        
    }




    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 0:
                AfterReadingLauncher launcher = (AfterReadingLauncher) target;
                // The launcher's context must be an Activity, because the layout is looked up
                // through it and the cast fails otherwise.
                Activity activity = (Activity) launcher.getContext();
                LinearLayout transitionLayout = activity.findViewById(R.id.animation_layout);
                transitionLayout.setVisibility(View.VISIBLE); // Set visible after animation
                // Raising the layout once it is visible draws it above its sibling views in the
                // same parent.
                transitionLayout.bringToFront();
                // The thread is started only after the animation has finished and is skipped when
                // none was set; a Thread can be started only once, so each prepared thread must
                // meet a single end callback.
                Thread thread = launcher.getThread();
                if (thread != null) {
                    thread.start();
                }
                ViewerAnimationListener listener = launcher.getActivity();
                if (listener != null) {
                    listener.onEndOpenViewerAnimation();
                }
                break;
            default:
                DelegateViewer viewer = (DelegateViewer) target;
                // The layout and thread steps need both contents and activity; when either is
                // null, only the listener below is notified.
                if (viewer.contents != null && viewer.activity != null) {
                    ContentsType contentsType = viewer.contents.getContentsType();
                    // Only these three content types reveal the overlay layout, while every type
                    // with contents and activity still starts the thread.
                    if (contentsType == ContentsType.CONTENTS_TYPE_ANDROID_XMDF ||
                        contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF ||
                        contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
                        viewer.activity.findViewById(R.id.animation_layout).setVisibility(View.VISIBLE);
                        viewer.activity.findViewById(R.id.animation_layout).bringToFront();
                    }
                    if (viewer.thread != null) {
                        viewer.thread.start();
                    }
                }
                // The listener is notified even when contents or activity is null.
                ViewerAnimationListener openListener = viewer.openListener;
                if (openListener != null) {
                    openListener.onEndOpenViewerAnimation();
                }
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Start only notifies; no view or thread work happens until the animation ends.
        switch (kind) {
            case 0:
                AfterReadingLauncher launcher = (AfterReadingLauncher) target;
                ViewerAnimationListener listener = launcher.getActivity();
                if (listener != null) {
                    listener.onStartOpenViewerAnimation();
                }
                break;
            default:
                DelegateViewer viewer = (DelegateViewer) target;
                ViewerAnimationListener listener2 = viewer.openListener;
                if (listener2 != null) {
                    listener2.onStartOpenViewerAnimation();
                }
                break;
        }
    }
}
