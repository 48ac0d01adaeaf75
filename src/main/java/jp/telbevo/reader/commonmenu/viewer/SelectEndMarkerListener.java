/*
 * Callback that receives the touch events hitting the selection end marker image.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.MotionEvent;

public interface SelectEndMarkerListener {
    void OnSelectEndMarkerTouch(MotionEvent motionEvent);
}
