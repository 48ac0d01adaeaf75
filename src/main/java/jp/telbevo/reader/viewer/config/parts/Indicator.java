/*
 * Shows a row of dot views inside a horizontal LinearLayout, with at most one dot marked selected.
 * The constructor reads the dot count, background color and two drawables from styled attributes,
 * falls back to resource drawables, then builds the dots through setNum. count and position are
 * shared state. setNum and the drawable setters rebuild every dot through rebuildDots, and the
 * select methods move the selected flag from the child at position to another child. The moved
 * listener is only stored here.
 */
package jp.telbevo.reader.viewer.config.parts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.display.Logger2;

import app.viewer.indicator.IndicatorView;

import app.viewer.indicator.ThumbnailCallback;

import jp.telbevo.reader.R;

public class Indicator extends FrameLayout {
    public final Context context;
    public final LinearLayout container;
    /**
     * Number of dots; at least 1 once setNum has run.
     */
    public int count;
    /**
     * Index of the selected dot. Starts at 0 and is kept within 0..count-1 by setNum and the
     * select methods.
     */
    public int position;
    public Drawable selectedDrawable;
    public Drawable deselectedDrawable;
    public ThumbnailCallback movedListener;

    public Indicator(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(container);

        // One dot is used when there is no attribute set or the size attribute is missing.
        int indicatorSize = 1;

        final TypedArray obtainStyledAttributes;
        if (attributeSet != null) {
            obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.Indicator);
            indicatorSize = obtainStyledAttributes.getInt(3, 1);
            // This calls the overridden setBackgroundColor below, so the color goes on container,
            // not on this frame.
            setBackgroundColor(obtainStyledAttributes.getColor(2, 2131100680));

            final Drawable selectedDrawable = obtainStyledAttributes.getDrawable(0);
            if (selectedDrawable != null) {
                this.selectedDrawable = selectedDrawable;
            }

            final Drawable deselectedDrawable = obtainStyledAttributes.getDrawable(1);
            if (deselectedDrawable != null) {
                this.deselectedDrawable = deselectedDrawable;
            }
        }

        // The fallbacks apply when there is no attribute set or when an attribute has no drawable.
        if (this.selectedDrawable == null) {
            this.selectedDrawable = context.getDrawable(2131230980);
        }
        if (this.deselectedDrawable == null) {
            this.deselectedDrawable = context.getDrawable(2131230982);
        }

        try {
            // never runs; keeps the checked catch clause valid for the compiler
            if (false) {
                throw (IllegalAccessException) null;
            }
            this.setNum(indicatorSize);
        } catch (final IllegalAccessException e) {
            Logger2.logError(e);
        }
    }

    /**
     * Removes all dots and creates count new ones. Each gets its own StateListDrawable built from
     * the current drawables and a view ID equal to its index. Every new dot starts unselected
     * while position is kept, so no dot shows as selected until a select method runs.
     */
    public final void rebuildDots() {
        container.removeAllViews();
        for (int i = 0; i < count; ++i) {
            final IndicatorView indicatorView = new IndicatorView(this, context);
            indicatorView.setId(i);
            // addView below replaces these FrameLayout params with the LinearLayout params.
            indicatorView.setLayoutParams(new FrameLayout.LayoutParams(8, 8));
            final StateListDrawable imageDrawable = new StateListDrawable();
            imageDrawable.addState(new int[] { 16842913 }, selectedDrawable);
            imageDrawable.addState(new int[] { -16842913 }, deselectedDrawable);
            indicatorView.setImageDrawable(imageDrawable);
            indicatorView.setSelected(false);
            indicatorView.setClickable(false);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights share the container's spare width evenly among the dots.
            layoutParams.weight = 1;
            layoutParams.gravity = 17;
            container.addView(indicatorView,
                    layoutParams);
        }
    }

    /**
     * Out-of-range indices are ignored without error. The dot at the old position is cleared
     * before position moves, e.g. with count 5 and position 1, selectPosition(3) unselects dot 1
     * and selects dot 3.
     */
    public final void selectPosition(int i) {
        if (i >= 0) {
            if (i <= count - 1) {
                ((ImageView) container.getChildAt(position)).setSelected(false);
                position = i;
                ((ImageView) container.getChildAt(i)).setSelected(true);
                invalidate();
            }
        }
    }

    /**
     * Returns the new position, or -1 without changing anything when already at the first dot.
     */
    public final int selectPrevious() {
        if (position - 1 < 0) {
            return -1;
        }
        ((ImageView) container.getChildAt(position)).setSelected(false);
        ((ImageView) container.getChildAt(--position)).setSelected(true);
        invalidate();
        return position;
    }

    /**
     * Mirrors selectPrevious toward the end: with count 5 and position 4 it returns -1.
     */
    public final int selectNext() {
        if (position + 1 > count - 1) {
            return -1;
        }
        ((ImageView) container.getChildAt(position)).setSelected(false);
        ((ImageView) container.getChildAt(++position)).setSelected(true);
        invalidate();
        return position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    /**
     * Rejects sizes below one and lowers position when the new count is smaller, e.g. position 7
     * with num 5 becomes 4. Then every dot is rebuilt.
     */
    public void setNum(int num) {
        if (num < 1) {
            throw new IllegalArgumentException("Indicator can not be a size zero. ");
        }

        count = num;
        if (position > count - 1) {
            position = count - 1;
        }
        rebuildDots();
    }

    public void setOnMovedListener(ThumbnailCallback listener) {
        movedListener = listener;
    }

    /**
     * Each drawable setter rebuilds every dot, which also clears the shown selection.
     */
    public void setDeselectedDrawable(int resId) {
        deselectedDrawable = context.getDrawable(resId);
        rebuildDots();
    }

    public void setSelectedDrawable(int resId) {
        selectedDrawable = context.getDrawable(resId);
        rebuildDots();
    }

    public void setDeselectedDrawable(Drawable drawable) {
        deselectedDrawable = drawable;
        rebuildDots();
    }

    public void setSelectedDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        rebuildDots();
    }
}
