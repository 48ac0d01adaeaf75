/*
 * Draws a band of text along one edge of the view on a shadowed background, laid out outward from
 * an anchor run at the view's center. After setup and with runs and both anchors set, onDraw sizes
 * the band lazily in setDrawRect. On LEFT or RIGHT it stacks runs vertically through
 * drawRunsFromAnchor and drawRunRange; on TOP or BOTTOM it places them side by side through
 * drawColumns. For each run, prepareRun sets paint, colors and size, and drawRun then applies
 * rotation and draws background and glyph, reading offset fields the layout loops fill in between.
 * saveRuns and setDirection swap two run sets under the runs lock.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.display.ColorFilterUtil;
import app.display.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.telbevo.reader.R;

public final class TextPanelView extends View implements ViewerMarker2 {
    /**
     * Selection text and background colors; static, so they are shared by every instance.
     */
    public static int darkColor = -16777216;
    public static int lightColor = -1;
    public static float sBaseTextSize;
    public Rect clipRect;
    public Paint.FontMetrics fontMetrics;
    public float horizontalMargin;
    public PageDirection2 mDirection;
    public Side mOrientation;
    public final Paint mShadow;
    public Paint mTextPaint = new Paint();
    public boolean mbIsSelecting;
    public TextSegment mcurrentRun;
    public float verticalMargin;
    public int viewHeight;
    public int viewWidth;
    /**
     * Runs in reading order. Drawing, saveRuns and setDirection synchronize on this list, and
     * onDraw reads runs.get(0), so it must be non-empty whenever both anchors are set.
     */
    public final ArrayList<TextSegment> runs = new ArrayList<>();
    public final Paint runPaint = new Paint();
    public float runWidth = 0.0f;
    public float runHeight = 0.0f;
    public boolean contentsChanged = true;
    public int centerX = 0;
    public int centerY = 0;
    /**
     * A value of -1 in either anchor makes onDraw skip drawing; FORWARD layout centers on
     * anchorStart, any other direction on anchorEnd.
     */
    public int anchorStart = -1;
    public int anchorEnd = -1;
    public int defaultColor = 0;
    public int highlightColor = 0;
    public int textBackColor = opaqueColor(-1);
    public float markerWidth = 0.0f;
    public float lineHeight = 0.0f;
    public boolean hasShadow = true;
    public int rubyOffsetX = 0;
    public int rubyOffsetY = 0;
    /**
     * lineOffset through lineEnd are per-run scratch values: a layout loop sets them and the
     * following drawRun reads them.
     */
    public float lineOffset = 0.0f;
    public float centerOffset = 0.0f;
    public float textOffset = 0.0f;
    public float lineStart = 0.0f;
    public float lineEnd = 0.0f;
    /**
     * A second run set with its anchors, exchanged with runs by setDirection; -1 in savedAnchorEnd
     * means there is no snapshot.
     */
    public final ArrayList<TextSegment> savedRuns = new ArrayList<>();
    public int savedAnchorStart = -1;
    public int savedAnchorEnd = -1;
    /**
     * Runs whose width value is copied onto runs with the same text, start and end when the
     * direction changes.
     */
    public final ArrayList<TextSegment> replacementRuns = new ArrayList<>();
    public int textSize;

    // Reduces the color to RGB565 precision and makes it opaque.
    public static int opaqueColor(int i) {
        // Example: 0x00123456 keeps the top 5 bits of red and blue and the top 6 of green, giving
        // 0xFF103450; -1 gives 0xFFF8FCF8.
        return (i & 0xf8) | ((((i & 0xff0000) >> 16) & 0xf8) << 16) | 0xff000000 | ((((i & 0xff00) >> 8) & 0xfc) << 8);
    }

    public TextPanelView(Context context) {
        super(context);
        this.mOrientation = Side.LEFT;
        this.mDirection = PageDirection2.FORWARD;
        this.mShadow = new Paint();
        new Paint();
        this.horizontalMargin = 0.0f;
        this.verticalMargin = 0.0f;
        this.clipRect = null;
        // ORing in MEASURED_STATE_MASK (0xFF000000) forces full alpha on the theme colors.
        this.defaultColor = context.getColor(R.color.themeDefaultTextColor) | View.MEASURED_STATE_MASK;
        this.highlightColor = context.getColor(R.color.themeHighlightTextColor) | View.MEASURED_STATE_MASK;
        // The margins set the band's thickness: its width for LEFT and RIGHT, its height for TOP
        // and BOTTOM.
        this.horizontalMargin = dpToPx(60);
        this.verticalMargin = dpToPx(60);
        try {
            // Calls setLayerType by reflection with 1, View.LAYER_TYPE_SOFTWARE, and no paint; a
            // missing method is ignored and other reflection failures are only logged.
            View.class.getMethod("setLayerType", Integer.TYPE, Paint.class).invoke(this, 1, null);
        } catch (NoSuchMethodException | NullPointerException unused) {
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (IllegalAccessException e2) {
            Logger2.logException(e2);
        } catch (InvocationTargetException e3) {
            Logger2.logException(e3);
        }
    }

    public final int dpToPx(int i) {
        // Adding 0.5 before truncating rounds: 60dp at density 2.0 gives 120.5, so 120px; 55dp at
        // density 1.5 gives 83px.
        return (int) ((i * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    // Half-width characters are measured; all others take the full text size.
    public static float measureChar(Paint paint, char[] cArr) {
        // Only the first char decides the width: chars up to '~' and the listed code points are
        // measured, while any other char, such as a kanji, counts as a square of textSize.
        char c2 = cArr[0];
        if (c2 <= '~' || c2 == 165 || c2 == 8254 || (c2 >= 65377 && c2 <= 65439)) {
            return paint.measureText(String.valueOf(c2));
        }
        return paint.getTextSize();
    }

    public final void clearRuns() {
        // With both anchors back at -1, onDraw draws nothing until new anchors are set.
        this.runs.clear();
        this.anchorEnd = -1;
        this.anchorStart = -1;
    }

    private void setOrientation(Side side) {
        this.mOrientation = side;
        // Clearing clipRect makes the next onDraw rebuild the band for the new side.
        this.clipRect = null;
    }

    private void setDrawRect(Paint paint) {
        // Runs once per clipRect reset and measures with the first run's typeface. LEFT and RIGHT
        // bands are horizontalMargin wide and full height; a 1080px view with a 120px margin puts
        // RIGHT at x 960 to 1080.
        if (this.clipRect == null) {
            paint.setTypeface(this.runs.get(0).typeface);
            paint.setTextSize(this.textSize);
            this.markerWidth = paint.measureText("〓");
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            this.lineHeight = fontMetrics.descent - fontMetrics.ascent;
            this.clipRect = new Rect();
            switch (this.mOrientation) {
                case LEFT:
                    this.clipRect.set(0, 0, (int) this.horizontalMargin, this.viewHeight);
                    return;
                case RIGHT:
                    Rect rect = this.clipRect;
                    int i = this.viewWidth;
                    rect.set(i - ((int) this.horizontalMargin), 0, i, this.viewHeight);
                    return;
                case TOP:
                    this.clipRect.set(0, 0, this.viewWidth, (int) this.verticalMargin);
                    return;
                case BOTTOM:
                    Rect rect2 = this.clipRect;
                    int i2 = this.viewHeight;
                    rect2.set(0, i2 - ((int) this.verticalMargin), this.viewWidth, i2);
                    return;
                default:
                    return;
            }
        }
    }

    public final void drawColumns(Canvas canvas, int i, int i2) {
        // The forward loop starts run i at centerX and continues rightward until past the view
        // width; the backward loop subtracts each width first, so run i2 ends at centerX and
        // earlier runs extend leftward.
        float f = this.clipRect.top;
        float f3 = this.centerX;
        float f4 = this.verticalMargin;
        int i3 = i;
        while (i3 < this.runs.size() && f3 < getWidth()) {
            prepareRun(i3);
            // lineOffset is the band space left beside the glyph and centerOffset half of it,
            // which centers the glyph: a 120px band with an 80px run gives 40 and 20.
            this.lineOffset = f4 - this.runHeight;
            this.centerOffset = this.lineOffset / 2.0f;
            drawRun(canvas, f3, f);
            f3 += this.runWidth;
            i3++;
        }
        float f5 = this.centerX;
        int i4 = i2;
        while (i4 > -1 && f > -this.markerWidth) {
            prepareRun(i4);
            this.lineOffset = f4 - this.runHeight;
            this.centerOffset = this.lineOffset / 2.0f;
            f5 -= this.runWidth;
            drawRun(canvas, f5, f);
            i4--;
        }
    }

    public final void prepareRun(int i) {
        this.mcurrentRun = this.runs.get(i);
        this.mTextPaint = this.mcurrentRun.paint;
        this.mTextPaint.setTypeface(this.mcurrentRun.typeface);
        this.mTextPaint.setTextSize(this.textSize);
        if (this.mbIsSelecting) {
            this.mTextPaint.setColor(darkColor);
            // While selecting, text uses darkColor and the background lightColor, except that a
            // run whose width equals this one constant keeps it as its background.
            if (this.mcurrentRun.width != -6763272) {
                this.runPaint.setColor(lightColor);
            } else {
                this.runPaint.setColor(this.mcurrentRun.width);
            }
        } else {
            // Outside selection, a run background equal to the default or highlight color is
            // overwritten with textBackColor on the run itself, so the change persists.
            if (this.mcurrentRun.width == this.defaultColor || this.mcurrentRun.width == this.highlightColor) {
                this.mcurrentRun.width = this.textBackColor;
            }
            if (this.runPaint.getColor() != this.mcurrentRun.width) {
                this.runPaint.setColor(this.mcurrentRun.width);
            }
        }
        // runWidth is the advance along the line; runHeight, descent minus ascent, is the cell
        // height.
        this.runWidth = measureChar(this.mTextPaint, this.mcurrentRun.text);
        this.fontMetrics = this.mTextPaint.getFontMetrics();
        Paint.FontMetrics fontMetrics = this.fontMetrics;
        this.runHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    public final void drawRun(Canvas canvas, float f, float f2) {
        // save and restore confine this run's rotation or matrix to this call; f and f2 are the
        // top-left of its cell.
        canvas.save();
        float[] fArr = new float[2];
        RectF rectF = null;
        // Justified runs are mirrored: scaling by -1 and translating by 2f + runWidth maps x = f
        // to f + runWidth and back, with half of runHeight minus runWidth added to center the
        // glyph. The result is then rotated by 360 minus fontSize around the cell center.
        // setMatrix replaces the canvas matrix instead of composing with it.
        if (this.mcurrentRun.justified) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1.0f, 1.0f);
            matrix.postTranslate((f * 2.0f) + this.runWidth + ((this.runHeight - this.runWidth) / 2.0f), (this.runHeight - this.runWidth) / 2.0f);
            matrix.postRotate(360 - this.mcurrentRun.fontSize, (this.runWidth / 2.0f) + f, (this.runHeight / 2.0f) + f2);
            canvas.setMatrix(matrix);
            rectF = new RectF(f, f2, this.runWidth + f, (this.horizontalMargin - this.runHeight) + (f2 + this.runHeight));
            fArr[0] = (this.runWidth * this.mcurrentRun.lineSpacing) + f;
            fArr[1] = ((this.horizontalMargin - this.lineHeight) / 2.0f) + ((this.runHeight * this.mcurrentRun.letterSpacing) + (f2 - this.fontMetrics.ascent));
        } else {
            int i = this.mcurrentRun.fontSize;
            if (i != 0) {
                // fontSize acts as a rotation in degrees; at 180 the cell turns around its center,
                // so offsets are subtracted instead of added.
                if (i == 180) {
                    canvas.rotate(i, (this.runWidth / 2.0f) + f, (this.runHeight / 2.0f) + f2);
                    canvas.drawRect(f - this.lineEnd, f2 + this.runHeight + this.lineOffset, this.runWidth + f, f2, this.runPaint);
                    rectF = new RectF(f - this.lineEnd, f2 + this.runHeight + this.lineOffset, this.runWidth + f, f2);
                    fArr[0] = (f - this.textOffset) - (this.runWidth * this.mcurrentRun.letterSpacing);
                    fArr[1] = (f2 - this.centerOffset) - this.fontMetrics.ascent;
                    fArr[1] = fArr[1] - (this.lineHeight * this.mcurrentRun.lineSpacing);
                } else {
                    // Other angles rotate around the cell center, then shift by half of runWidth
                    // minus runHeight so the rotated cell stays over its slot.
                    canvas.rotate(i, (this.runWidth / 2.0f) + f, (this.runHeight / 2.0f) + f2);
                    canvas.translate((this.runWidth - this.runHeight) / 2.0f, (this.runWidth - this.runHeight) / 2.0f);
                    rectF = new RectF(f, f2 - (this.horizontalMargin - this.runHeight), this.runWidth + f, this.runHeight + f2);
                    fArr[0] = f - (this.runHeight * this.mcurrentRun.lineSpacing);
                    fArr[1] = f2 - this.fontMetrics.ascent;
                    fArr[1] = fArr[1] - (this.runWidth * this.mcurrentRun.letterSpacing);
                    fArr[1] = fArr[1] - ((this.horizontalMargin - this.runHeight) / 2.0f);
                }
            } else {
                // Upright runs get a background from f + lineStart to f + runWidth + lineEnd, so
                // those two values let it fill the band. Subtracting the negative ascent puts the
                // baseline below the cell top.
                rectF = new RectF(this.lineStart + f, f2, this.runWidth + f + this.lineEnd, this.runHeight + f2 + this.lineOffset);
                fArr[0] = (this.textOffset + f) + (this.runWidth * this.mcurrentRun.letterSpacing);
                fArr[1] = (f2 + this.centerOffset) - this.fontMetrics.ascent;
                fArr[1] = fArr[1] + (this.lineHeight * this.mcurrentRun.lineSpacing);
            }
        }
        canvas.drawRect(rectF, this.runPaint);
        // text must hold at least two chars: a zero in text[1] marks a one-char run, otherwise
        // both chars are drawn.
        canvas.drawText(this.mcurrentRun.text, 0, this.mcurrentRun.text[1] == 0 ? 1 : 2, fArr[0], fArr[1], this.mTextPaint);
        if (this.mcurrentRun.bold) {
            // Draw again one pixel to the right to fake a bold face.
            fArr[0] = fArr[0] + 1.0f;
            canvas.drawText(this.mcurrentRun.text, 0, this.mcurrentRun.text[1] == 0 ? 1 : 2, fArr[0], fArr[1], this.mTextPaint);
        }
        canvas.restore();
    }

    public final void drawRunsFromAnchor(Canvas canvas) {
        // Upright, non-justified runs that share an end value form one line, so the anchor's group
        // is counted first to keep it from being split across the center.
        int i = 0;
        if (this.mDirection == PageDirection2.FORWARD) {
            // Example: anchorStart 5 grouped with runs 6 and 7 gives i = 2 and drawRunRange(8, 7),
            // so run 7 and earlier stack upward from centerY and run 8 onward downward.
            for (int i2 = this.anchorStart; i2 < this.runs.size() - 1; i2++) {
                if (this.runs.get(i2).end != this.runs.get(i2 + 1).end || this.runs.get(i2).fontSize != 0 || this.runs.get(i2 + 1).fontSize != 0 || this.runs.get(i2).justified || this.runs.get(i2 + 1).justified) {
                    break;
                }
                i++;
            }
            int i3 = this.anchorStart;
            drawRunRange(canvas, i3 + i + 1, i3 + i);
            return;
        }
        // Example: anchorEnd 10 grouped with run 9 gives i = 1 and drawRunRange(9, 8), so the
        // forward pass starts at the group's first run.
        for (int i4 = this.anchorEnd; i4 > 0; i4--) {
            if (this.runs.get(i4).end != this.runs.get(i4 - 1).end || this.runs.get(i4).fontSize != 0 || this.runs.get(i4 - 1).fontSize != 0 || this.runs.get(i4).justified || this.runs.get(i4 - 1).justified) {
                break;
            }
            i++;
        }
        int i5 = this.anchorEnd;
        drawRunRange(canvas, i5 - i, (i5 - i) - 1);
    }

    public final void drawRunRange(Canvas canvas, int i, int i2) {
        float f = this.clipRect.left;
        float f2 = this.centerY;
        int i3 = 0;
        float f3 = 0.0f;
        int i4 = i;
        while (i4 < this.runs.size() && f2 < getHeight()) {
            prepareRun(i4);
            // i3 counts the runs left in the current group; at 0 a new group starts here and its
            // total width f3 is measured.
            if (i3 == 0) {
                // Measure the group of upright runs that share one line.
                f3 = this.runWidth;
                i3 = 1;
                int i5 = i4;
                while (i5 < this.runs.size()) {
                    if (i5 + 1 >= this.runs.size() || this.runs.get(i5).fontSize != 0 || this.runs.get(i5 + 1).fontSize != 0 || this.runs.get(i5).justified || this.runs.get(i5 + 1).justified || this.runs.get(i5).end != this.runs.get(i5 + 1).end) {
                        break;
                    }
                    TextSegment textSegment = this.runs.get(i5 + 1);
                    float f6 = this.textSize;
                    Paint paint = textSegment.paint;
                    paint.setTextSize(f6);
                    f3 += measureChar(paint, textSegment.text);
                    i3++;
                    i5++;
                }
                // A lone run gets a background as wide as the band. A group is centered: a 120px
                // band with two 30px runs gives f3 = 60 and textOffset = 30, so the chars sit at x
                // + 30 and x + 60.
                if (i3 == 1) {
                    this.textOffset = (this.horizontalMargin - f3) / 2.0f;
                    this.lineStart = 0.0f;
                    this.lineEnd = this.horizontalMargin - this.runWidth;
                } else {
                    this.textOffset = (this.horizontalMargin - f3) / 2.0f;
                    this.lineStart = 0.0f;
                    this.lineEnd = this.textOffset;
                }
            } else if (i3 == 1) {
                // For the group's last member, lineEnd reaches the band edge: in the example 30 +
                // 60 = 90, so its rect ends at x + 30 + 90 = x + 120.
                this.lineEnd = ((this.horizontalMargin - f3) / 2.0f) + this.lineEnd;
            }
            drawRun(canvas, f, f2);
            if (i3 > 0) {
                i3--;
            }
            // Group members share one y, and the offsets move right by runWidth (lineStart 60 in
            // the example). y advances only after the whole group, by runWidth for a 90 degree run
            // and by runHeight otherwise.
            if (i3 != 0) {
                this.textOffset += this.runWidth;
                this.lineEnd += this.runWidth;
                this.lineStart = this.lineEnd;
            } else {
                this.lineStart = 0.0f;
                this.lineEnd = 0.0f;
                this.textOffset = 0.0f;
                f2 += this.mcurrentRun.fontSize == 90 ? this.runWidth : this.runHeight;
            }
            i4++;
        }
        int i6 = 0;
        float f4 = 0.0f;
        float f5 = this.centerY;
        int i7 = i2;
        // Moving upward, y drops before drawing because each cell lies above the previous one; the
        // loop stops once above -lineHeight.
        while (i7 > -1 && f5 > -this.lineHeight) {
            prepareRun(i7);
            // Earlier group members step left by runWidth; at the group's first member i6 is 1, so
            // lineStart is reset to 0 and its background reaches the band's left edge.
            if (i6 != 0) {
                this.textOffset -= this.runWidth;
                this.lineStart -= this.runWidth;
                this.lineEnd = this.lineStart;
            } else {
                this.lineStart = 0.0f;
                this.lineEnd = 0.0f;
                this.textOffset = 0.0f;
                f5 -= this.mcurrentRun.fontSize == 90 ? this.runWidth : this.runHeight;
            }
            // Groups are met from their last member: in the example f4 is 60 and textOffset 30 +
            // 30 = 60, and that member's background runs from x + 60 to x + 120.
            if (i6 == 0) {
                f4 = this.runWidth;
                i6 = 1;
                for (int i8 = i7; i8 > -1; i8--) {
                    if (i8 - 1 <= -1 || this.runs.get(i8).fontSize != 0 || this.runs.get(i8 - 1).fontSize != 0 || this.runs.get(i8).justified || this.runs.get(i8 - 1).justified || this.runs.get(i8).end != this.runs.get(i8 - 1).end) {
                        break;
                    }
                    TextSegment textSegment = this.runs.get(i8 - 1);
                    float f6 = this.textSize;
                    Paint paint = textSegment.paint;
                    paint.setTextSize(f6);
                    f4 += measureChar(paint, textSegment.text);
                    i6++;
                }
                if (i6 == 1) {
                    this.textOffset = (f4 - this.runWidth) + ((this.horizontalMargin - f4) / 2.0f);
                    this.lineStart = 0.0f;
                    this.lineEnd = this.horizontalMargin - this.runWidth;
                } else {
                    this.textOffset = (f4 - this.runWidth) + ((this.horizontalMargin - f4) / 2.0f);
                    this.lineStart = this.textOffset;
                    this.lineEnd = this.horizontalMargin - this.runWidth;
                }
            } else if (i6 == 1) {
                this.lineStart = 0.0f;
            }
            drawRun(canvas, f, f5);
            if (i6 > 0) {
                i6--;
            }
            i7--;
        }
    }

    public final void setup(Side side, int width, int height, boolean shadow, int backColor, boolean selecting) {
        // Must run before onDraw: it sets the size used to build clipRect and the text size every
        // run uses.
        this.mbIsSelecting = selecting;
        this.defaultColor = opaqueColor(this.defaultColor);
        this.highlightColor = opaqueColor(this.highlightColor);
        int filteredBackColor = ColorFilterUtil.applyFilter(backColor);
        // These colors pass through ColorFilterUtil.applyFilter, while setTextBackGroundColor
        // stores its value as given.
        darkColor = ColorFilterUtil.applyFilter(-16777216);
        lightColor = ColorFilterUtil.applyFilter(-1);
        this.textBackColor = filteredBackColor;
        this.viewWidth = width;
        this.viewHeight = height;
        this.hasShadow = shadow;
        if (side != Side.RIGHT && side != Side.LEFT) {
            this.textSize = dpToPx(55);
        } else {
            this.textSize = dpToPx(55);
        }
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        // markerWidth and lineHeight are measured here with the default typeface; setDrawRect
        // measures them again with the first run's typeface.
        this.markerWidth = paint.measureText("〓");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        this.lineHeight = fontMetrics.descent - fontMetrics.ascent;
        this.lineOffset = 0.0f;
        this.centerOffset = 0.0f;
        this.textOffset = 0.0f;
        this.lineStart = 0.0f;
        this.lineEnd = 0.0f;
        setOrientation(side);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While selecting, the band background uses lightColor, otherwise textBackColor, and it
        // casts a shadow offset 8dp to the right.
        if (this.mbIsSelecting) {
            this.mShadow.setColor(lightColor);
        } else {
            this.mShadow.setColor(this.textBackColor);
        }
        this.mShadow.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mShadow.setShadowLayer(90.0f, dpToPx(8), 0.0f, 1275068416);
        if (this.anchorEnd != -1 && this.anchorStart != -1) {
            synchronized (this.runs) {
                setDrawRect(this.runs.get(0).paint);
                canvas.drawRect(this.clipRect, this.mShadow);
                // LEFT and RIGHT stack runs vertically; TOP and BOTTOM lay them out as columns,
                // centering on anchorStart for FORWARD and on anchorEnd otherwise.
                switch (this.mOrientation) {
                    case LEFT:
                        drawRunsFromAnchor(canvas);
                        break;
                    case TOP:
                        if (this.mDirection == PageDirection2.FORWARD) {
                            drawColumns(canvas, this.anchorStart + 1, this.anchorStart);
                            break;
                        } else {
                            drawColumns(canvas, this.anchorEnd, this.anchorEnd - 1);
                            break;
                        }
                    case RIGHT:
                        drawRunsFromAnchor(canvas);
                        break;
                    case BOTTOM:
                        if (this.mDirection == PageDirection2.FORWARD) {
                            drawColumns(canvas, this.anchorStart + 1, this.anchorStart);
                            break;
                        } else {
                            drawColumns(canvas, this.anchorEnd, this.anchorEnd - 1);
                            break;
                        }
                }
            }
        } else {
            Logger2.logTrace();
        }
        this.contentsChanged = true;
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // A zero dimension is ignored, so the center keeps its previous value.
        if (i != 0 && i2 != 0) {
            this.centerX = i / 2;
            this.centerY = i2 / 2;
        }
    }

    public final void flipOrientationAt(float f, float f2) {
        // Does nothing until setup has set a positive size. A tap inside the current band moves
        // the band to the opposite edge and redraws: with a 120px margin on a 1080px view, a RIGHT
        // band moves to LEFT for any x above 960.
        if (this.viewWidth <= 0 || this.viewHeight <= 0) {
            return;
        }
        switch (this.mOrientation) {
            case LEFT:
                if (f < this.horizontalMargin) {
                    setOrientation(Side.RIGHT);
                    break;
                } else {
                    return;
                }
            case TOP:
                if (f2 < this.verticalMargin) {
                    setOrientation(Side.BOTTOM);
                    break;
                } else {
                    return;
                }
            case RIGHT:
                if (f > this.viewWidth - this.horizontalMargin) {
                    setOrientation(Side.LEFT);
                    break;
                } else {
                    return;
                }
            case BOTTOM:
                if (f2 > this.viewHeight - this.verticalMargin) {
                    setOrientation(Side.TOP);
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        postInvalidate();
    }

    public final void saveRuns() {
        synchronized (this.runs) {
            // addAll copies references, so an edit to a TextSegment shows in both sets.
            this.savedRuns.clear();
            this.savedRuns.addAll(this.runs);
            this.savedAnchorEnd = this.anchorEnd;
            this.savedAnchorStart = this.anchorStart;
        }
    }

    public void setDirection(PageDirection2 pageDirection2) {
        // Acts only on a real change of direction. With a snapshot present, the run sets and their
        // anchors are exchanged, so two changes in a row bring back the first set.
        if (pageDirection2 != this.mDirection) {
            synchronized (this.runs) {
                if (this.savedAnchorEnd != -1) {
                    ArrayList<TextSegment> arrayList = new ArrayList<>(this.runs);
                    this.runs.clear();
                    this.runs.addAll(this.savedRuns);
                    this.savedRuns.clear();
                    this.savedRuns.addAll(arrayList);
                    int i = this.anchorEnd;
                    this.anchorEnd = this.savedAnchorEnd;
                    this.savedAnchorEnd = i;
                    int i2 = this.anchorStart;
                    this.anchorStart = this.savedAnchorStart;
                    this.savedAnchorStart = i2;
                }
            }
            synchronized (this.runs) {
                // Each run then takes the width of the first replacement with equal text contents,
                // start and end; runs with no match keep their own.
                for (TextSegment textSegment : this.runs) {
                    for (TextSegment textSegment2 : this.replacementRuns) {
                        if (Arrays.equals(textSegment.text, textSegment2.text) && textSegment.start == textSegment2.start && textSegment.end == textSegment2.end) {
                            textSegment.width = textSegment2.width;
                            break;
                        }
                    }
                }
            }
        }
        this.mDirection = pageDirection2;
    }

    public void setTextBackGroundColor(int i) {
        this.textBackColor = i;
    }
}
