/*
 * Reports hardware acceleration from the running SDK level alone: true at API 11 or above,
 * whatever Canvas is passed in.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.graphics.Canvas;
import android.os.Build;

public class Compat {
    public static final int VERSION_HONEYCOMB = 11;
    
    public static final boolean isHardwareAccelerated(Canvas canvas) {
        return Build.VERSION.SDK_INT >= VERSION_HONEYCOMB;
    }
}
