/*
 * Callback that receives the touch events hitting the selection start marker image.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.MotionEvent;

public interface SelectStartMarkerListener {
    void OnSelectStartMarkerTouch(MotionEvent motionEvent);
}
