/*
 * Overlay for the read-mode menu that shows an icon for the current reading direction and closes
 * itself on any touch. A touch removes this view from the controller's root layout if the menu's
 * id is still found there, and then removes the container. If a listener is set, it then shows the
 * viewer start dialogs on the activity held by that listener. Any exception during this is
 * swallowed, and the touch is always consumed.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.listeners.ViewerController;
import jp.telbevo.reader.R;

public final class ReadModeMenuView extends FrameLayout
{
    public ImageView iconView;
    public LinearLayout containerView;
    public ViewerMarker listener;
    public ViewerBaseActivity activity;

    public void setListener(ViewerMarker listener)
    {
        this.listener = listener;
    }

    public final void setReadModeIcon(ReadMode readMode)
    {
        // Only vertical and right-side modes have their own icons; every other mode shows the
        // horizontal icon.
        switch (readMode)
        {
            case VERTICAL_READ_MODE:
                iconView.setImageResource(R.drawable.icon_menu_viewer_readmode_vertical_white);
                break;
            case SIDE_RIGHT_READ_MODE:
                iconView.setImageResource(R.drawable.icon_menu_viewer_readmode_sideright_white);
                break;
            default:
                iconView.setImageResource(R.drawable.icon_menu_viewer_readmode_horizontal_white);
                break;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        try {
            ViewerController mController = activity.mController;
            if (mController.rootLayout.findViewById(R.id.read_mode_menu_view) != null) {
                mController.rootLayout.removeView(ReadModeMenuView.this);
            }
            ReadModeMenuView.this.removeView(containerView);
            ViewerMarker listener = this.listener;
            if (listener != null) {
                // リスナーが保持するアクティビティで開始時のダイアログを表示
                ((ViewerBaseActivity) ((ThumbnailLayoutUpdater) listener).target).showViewerStartDialogs();
            }
        }
        catch (Exception e) {
            // 例外は無視する
        }
        return true;
    }

    public ReadModeMenuView(Context context)
    {
        super(context);
    }
}
