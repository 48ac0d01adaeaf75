/*
 * Stateless helpers turn in-app message style values into Android view settings. They map
 * alignments to Gravity flags, apply color, size and gravity to a TextView, and build a rounded,
 * bordered rectangle background. They also parse color strings into ints, falling back to a color
 * resource. The private constructor keeps the class from being instantiated.
 */
package com.salesforce.marketingcloud.messages.iam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

class IamDisplayUtils {

    private IamDisplayUtils() {}

    /**
     * Every alignment other than center or end, including start, falls through to START. A null
     * alignment throws NullPointerException at the enum switch.
     */
    public static int alignmentToGravity(InAppMessage.Alignment alignment) {
        int gravity = Gravity.START;
        switch (alignment) {
            case center:
                gravity = Gravity.CENTER;
                break;
            case end:
                gravity = Gravity.END;
                break;
        }
        return gravity;
    }

    public static void applyTextSettings(final TextView view, final String text, final int textColor, final float textSizeInPixels, final int gravity) {
        //<editor-fold defaultstate="collapsed" desc="Code">
        view.setText(text);
        view.setTextColor(textColor);
        // COMPLEX_UNIT_PX treats the size as raw pixels, so callers must pass an already resolved
        // dimension, such as one from Resources.getDimension, not an sp value.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixels);
        view.setGravity(gravity);

        //</editor-fold>
    }

    public static Drawable generateDrawable(final int backgroundColor, final float cornerRadius, final int borderColor, final float borderWidth) {
        //<editor-fold defaultstate="collapsed" desc="Code">
        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius);
        background.setColor(backgroundColor);
        // setStroke takes whole pixels, so the width is rounded: 1.5 becomes 2 and 1.4 becomes 1.
        background.setStroke(Math.round(borderWidth), borderColor);

        return background;
        //</editor-fold>
    }

    public static int parseColor(final Context context, final String colorString, final int defaultColorRes) {
        //<editor-fold defaultstate="collapsed" desc="Code">
        try {
            if (colorString != null) {
                // Replacing "0x" with "#" lets a string like 0xFF0000 parse as #FF0000. Any string
                // that still fails to parse lands in the catch and gets the default resource
                // color.
                return Color.parseColor(colorString.replace("0x", "#"));
            } else {
                return context.getResources().getColor(defaultColorRes);
            }
        } catch (Exception e) {
            return context.getResources().getColor(defaultColorRes);
        }
        //</editor-fold>
    }
}
