/*
 * Overrides nothing and adds no state, so it behaves as ViewFlipper; the constructor taking an
 * AttributeSet is the one layout inflation calls.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper of the EPUB viewers, made in code or from a layout.
 */
public class ViewFlipperExt extends ViewFlipper {

    public ViewFlipperExt(Context context) {
        super(context);
    }

    public ViewFlipperExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
