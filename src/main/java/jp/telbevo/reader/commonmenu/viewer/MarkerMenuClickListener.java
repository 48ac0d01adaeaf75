/*
 * Click handler for one entry of a marker menu: it reports a function code to the listener and
 * then hides the menu view. markerType selects the code: 0 sends 3, 1 sends 1, 2 sends 2, and any
 * other value sends 4. The target view is hidden even when no listener is set.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;

public final class MarkerMenuClickListener implements View.OnClickListener
{
    public final MarkerSelectListener listener;
    public final View targetView;
    public final int markerType;

    public MarkerMenuClickListener(MarkerSelectListener listener, View targetView, int markerType) {
        this.markerType = markerType;
        this.listener = listener;
        this.targetView = targetView;
    }

    // 選択されたマーカー種別を通知してメニューを閉じる
    @Override
    public final void onClick(View arg0)
    {
        MarkerSelectListener l;

        switch (markerType)
        {
            // Example: a handler built with markerType 0 calls onMarkerSelectFunc(3) and then sets
            // targetView to GONE.
            case 0:
                if (listener != null) {
                    l = listener;
                    l.onMarkerSelectFunc(3);
                }
                targetView.setVisibility(View.GONE);
                break;
            case 1:
                if (listener != null) {
                    l = listener;
                    l.onMarkerSelectFunc(1);
                }
                targetView.setVisibility(View.GONE);
                break;
            case 2:
                if (listener != null) {
                    l = listener;
                    l.onMarkerSelectFunc(2);
                }
                targetView.setVisibility(View.GONE);
                break;
            default:
                if (listener != null) {
                    l = listener;
                    l.onMarkerSelectFunc(4);
                }
                targetView.setVisibility(View.GONE);
                break;
        }
    }
}
