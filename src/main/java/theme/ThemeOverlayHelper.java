/*
 * Reads the overlay theme id from the single overlayAttrs entry, using the view's attributes and
 * default style. A zero id, or a ContextThemeWrapper already on that theme, returns the context
 * unchanged. Otherwise a new wrapper on that theme gets each nonzero style from overlayIds, and
 * then the style from themeAttrs is applied over them, so later styles override earlier ones.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

// Wraps a context in the overlay theme named by the view's attributes, if it is not applied yet.
public abstract class ThemeOverlayHelper {

    /**
     * An empty overlay list means only the overlay theme and the theme attribute are applied.
     */
    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return applyStyleOverlays(context, attrs, defStyleAttr, defStyleRes, new int[0]);
    }

    public static Context applyStyleOverlays(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] overlayIds) {
        int[] attrsHolder = ThemeOverlayHelper.overlayAttrs;

        int[] resHolder = new int[1];
        TypedArray a = context.obtainStyledAttributes(attrs, attrsHolder, defStyleAttr, defStyleRes);
        resHolder[0] = a.getResourceId(0, 0);
        // TypedArrays must be recycled after reading, so the value is copied out first.
        a.recycle();

        int overlayThemeId = resHolder[0];
        boolean alreadyApplied = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;

        if (overlayThemeId == 0 || alreadyApplied) {
            return context;
        }

        ContextThemeWrapper customThemeContext = new ContextThemeWrapper(context, overlayThemeId);
        // Zero-filled, so an attribute with no resource stays 0 and is skipped below. For example,
        // two ids with only the second set give {0, r}, and only r is applied.
        int[] customStyleResIds = new int[overlayIds.length];
        if (overlayIds.length > 0) {
            TypedArray styleIdsArray = context.obtainStyledAttributes(attrs, overlayIds, defStyleAttr, defStyleRes);

            for (int i = 0; i < overlayIds.length; i++) {
                customStyleResIds[i] = styleIdsArray.getResourceId(i, 0);
            }
            styleIdsArray.recycle();
        }

        int length = customStyleResIds.length;
        for (int i = 0; i < length; i++) {
            int customStyleResId = customStyleResIds[i];
            if (customStyleResId != 0) {
                customThemeContext.getTheme().applyStyle(customStyleResId, true);
            }
        }

        // Uses the two-argument form on the original context, so neither a default style nor the
        // overlay is consulted for these two attributes.
        TypedArray themeAttributeArray = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeAttrValue = themeAttributeArray.getResourceId(0, 0);
        int styleAttrValue = themeAttributeArray.getResourceId(1, 0);
        themeAttributeArray.recycle();

        // Fall back to the second theme attribute when android:theme is unset.
        if (themeAttrValue == 0) {
            themeAttrValue = styleAttrValue;
        }

        if (themeAttrValue != 0) {
            // Applied last with force true, so it overrides values set by the overlay styles.
            customThemeContext.getTheme().applyStyle(themeAttrValue, true);
        }

        return customThemeContext;
    }



    public static final int[] themeAttrs = {android.R.attr.theme, 2130969984};

    public static final int[] overlayAttrs = {2130969507};

}
