/*
 * A dialog whose content is an empty view filling the window, on a clear background with no
 * dimming, so the screen below stays visible while every touch lands on the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Screen lock shown while the shelf waits for a server answer: a full-screen, see-through dialog
 * that takes every touch and the back key until it is dismissed.
 */
public class LockScreenDialog extends Dialog {

    public LockScreenDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new View(context));
        // Together these stop back and outside taps from closing it; only dismissLockScreen or
        // dismiss removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // When the window is null, the lock keeps the default window look and size.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void showLockScreen() {
        show();
    }

    public void dismissLockScreen() {
        dismiss();
    }
}
