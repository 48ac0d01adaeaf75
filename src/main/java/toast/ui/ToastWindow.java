/*
 * Wraps one inflated toast view and displays it by handing it to a platform Toast as a custom
 * view. The window manager is a static field shared by every instance and replaced by each
 * constructor call. System windows are removed on cancel, while app windows are only made
 * invisible.
 */
package toast.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import jp.telbevo.reader.R;

public final class ToastWindow {

    public final Context context;

    public final boolean systemWindow;

    public static WindowManager windowManager;

    public Toast toast = null;

    public View view;

    /**
     * コンストラクタ.
     *
     * @param context       Context
     * @param windowManager WindowManager
     * @param systemWindow  true:システムWindow, false:アプリWindow
     */
    public ToastWindow(final Context context, final WindowManager windowManager, final boolean systemWindow) {
        this.context = context;
        ToastWindow.windowManager = windowManager;
        this.systemWindow = systemWindow;
    }

    /**
     * 指定した期間表示する.
     *
     * @param duration 表示時間
     */
    public final void show(final int duration) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;

        // Inflating here needs the context to be an Activity, or the cast fails; a view set
        // beforehand, as ShowToastRunnable does, skips this path.
        if (this.view == null) {
            final Activity activity = (Activity) this.context;
            this.view = activity.getLayoutInflater()
                    .inflate(R.layout.customtoastlayout, (ViewGroup) activity.findViewById(R.id.systemtoast_container));
        }

        // A view still attached to the window manager is detached before it is reused.
        if (this.view.getParent() != null) {
            ToastWindow.windowManager.removeView(this.view);
        }

        try {
            // The earlier toast is cancelled before a new one is built, so a window never holds
            // two toasts.
            if (this.toast != null) {
                if (this.view.getParent() != null) {
                    ToastWindow.windowManager.removeView(this.view);
                }
                this.toast.cancel();
                this.toast = null;
            }
            this.view.setLayoutParams(params);

            // Only the exact Toast.LENGTH_LONG constant gives a long toast; any other value,
            // including millisecond counts such as 4000, gives a short one.
            if (duration == Toast.LENGTH_LONG) {
                // ToastFactory also cancels whatever toast it made last, even one held by another
                // window.
                this.toast = ToastFactory.makeToast(this.context, Toast.LENGTH_LONG, "");
            } else {
                this.toast = ToastFactory.makeToast(this.context, Toast.LENGTH_SHORT, "");
            }

            this.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            this.toast.setView(this.view);
            this.toast.show();
        } catch (final Exception ex) {
            // NOP
        }
    }

    /**
     * トースト表示を隠す.
     */
    public final void cancel() {
        if (this.systemWindow) {
            if (this.view.getParent() != null) {
                ToastWindow.windowManager.removeView(this.view);
            }
            if (this.toast != null) {
                this.toast.cancel();
                this.toast = null;
            }
        } else {
            this.setViewVisibility(View.INVISIBLE);
        }
    }

    public final void setViewVisibility(final int visibility) {
        this.view.setVisibility(visibility);
    }
}
