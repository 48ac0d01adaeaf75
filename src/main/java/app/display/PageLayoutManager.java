/*
 * Computes a page layout from static factor tables and an available size. The tables start as
 * zeros and are indexed by a mode index (five entries) and a type index (two entries).
 * calculateLayout combines them into a unit size, spacing and cell size, fits as many groups as
 * the space allows and centers them; setDisplayMode records the modes and stores the result in
 * currentLayout.
 */
package app.display;

import app.model.FontSize;
import app.model.MarginSize;

public abstract class PageLayoutManager {

    // Page layout calculation factors
    public static final float[] baseScale = new float[1];
    public static final float[] zoomScale = new float[1];
    /**
     * Indexed by typeIndex, 0 or 1, like the other two-entry tables below; five-entry tables use
     * modeIndex, 0 to 4.
     */
    public static final float[] sideScale = new float[2];
    public static final float[] paddingScale = new float[1];
    public static final float[] sizeFactors = new float[5];
    public static final int[] offsetPadding = new int[1];
    public static final int[] marginPadding = new int[1];
    public static final int[] baseWidths = new int[5];
    public static final int[] baseHeights = new int[5];
    public static final int[] baseGaps = new int[5];
    public static final float[] widthFactors = new float[2];
    public static final float[] heightFactors = new float[2];
    public static final float[] gapFactors = new float[2];

    /** Display mode settings (font size). */
    public static FontSize displayMode = FontSize.NONE;

    /** Filter mode settings (margin size). */
    public static MarginSize filterMode = MarginSize.NONE;

    /**
     * Starts null and is indexed by the font size ordinal minus one in setDisplayMode.
     */
    public static int[] pageSizes;

    // Calculation intermediate values
    public static float unitSize;
    /**
     * unitSize, cellSize and spacing persist between calls: unitSize and spacing are recomputed
     * only when includeSpacing is true, otherwise the previous call's values are reused.
     */
    public static float cellSize;
    public static float spacing;

    public static PageLayout currentLayout;

    /**
     * Calculate page layout parameters.
     */
    public static PageLayout calculateLayout(int availableSize, int pageSize, int modeIndex,
                                             int typeIndex, boolean includeSpacing) {
        Logger2.logTrace();

        final float scale = baseScale[0];
        final float zoom = zoomScale[0];
        final float side = sideScale[typeIndex];

        if (includeSpacing) {
            // Every (int) cast truncates toward zero, so these sizes hold whole numbers in floats.
            unitSize = (int) (pageSize * scale * zoom * side);
            spacing = (int) (unitSize * paddingScale[0] + offsetPadding[0] + marginPadding[0]);
        }

        cellSize = (int) (sizeFactors[modeIndex] * unitSize);
        final float width1 = (int) (baseWidths[modeIndex] * zoom * side * scale * widthFactors[typeIndex]);
        final float height1 = (int) (baseHeights[modeIndex] * zoom * side * scale * heightFactors[typeIndex]);
        final float xBase = baseGaps[modeIndex] * gapFactors[typeIndex] * zoom * scale;

        final float half = spacing / 2.0f;
        final float gap = xBase * 2.0f;
        // Counts whole groups of unit, spacing and cell that fit after reserving the gap and one
        // extra unit plus spacing; available 1000, gap 10, unit 40, spacing 10 and cell 50 give
        // (1000-10-40-10)/100 = 9.
        final int fitCount = (int) (((availableSize - gap) - unitSize - spacing) / (unitSize + spacing + cellSize));
        final float groupWidth = fitCount * (unitSize + spacing + cellSize);
        // Half the leftover centers the groups: (1000-900-40-10-10)/2 = 20, so with xBase 5 the
        // margin is 25 and the inner edges are 20 and 30.
        final float centeringOffset = (availableSize - groupWidth - unitSize - spacing - gap) / 2.0f;
        final float margin = centeringOffset + xBase;

        Logger2.logTrace();

        final float width2 = (int) unitSize;
        final float innerStart = (int) (margin - half);
        final float innerEnd = (int) (half + margin);
        // Fits whole units into the space minus the gap and halves the rest; in the same example
        // (int)(990/40) = 24 units leave 40, giving 20 + 5 = 25 for both top and bottom.
        final float rightLeft = (int) ((availableSize - (int) ((availableSize - gap) / unitSize) * unitSize) / 2.0f + xBase);
        final float spread = (int) cellSize;

        PageLayout layout = new PageLayout();
        PageBounds bounds = new PageBounds();
        layout.bounds = bounds;
        layout.scale = (int) width2;
        bounds.x = (int) width1;
        bounds.y = (int) height1;
        bounds.marginLeft = (int) innerStart;
        bounds.marginRight = (int) innerEnd;
        bounds.bottom = (int) rightLeft;
        bounds.top = (int) rightLeft;
        layout.width = (int) spread;
        return layout;
    }

    /**
     * Set display mode (font size and filter mode).
     */
    public static void setDisplayMode(FontSize mode, MarginSize filter, int availableSize,
                                     boolean updateSpacing) {
        displayMode = mode;
        filterMode = filter;
        // Ordinals are shifted down by one, so the first constant of FontSize or MarginSize maps
        // to index -1 and cannot be used; updateSpacing true selects type index 0, false selects
        // 1, and spacing is always recomputed.
        currentLayout = calculateLayout(availableSize,
            pageSizes[mode.ordinal() - 1], filterMode.ordinal() - 1, !updateSpacing ? 1 : 0, true);
    }
}
