/*
 * An ImageView that draws a book cover scaled into its layout-param size. Around the cover it
 * draws a soft gradient drop shadow, optional stacked strips above it for a series, or a plain
 * frame for the browse kind. Setting a new image or scale type runs updateLayout and updateShadow.
 * These pick the scale type, work out where the scaled image sits in the view, build a new Shadow
 * for that rectangle and report changed coordinates to the listener. In onDraw, the shadow or
 * frame is painted first and the image on top. If the held reusable bitmap has been reused
 * elsewhere, onDraw first asks ThumbnailLoader to reload the target URL.
 */
package jp.telbevo.reader.shelf.thumbnail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import jp.telbevo.reader.R;


public class ThumbnailView extends ImageView {
    static final int THUMBNAILSIZE_UNMEASURED = -1;
    private boolean mIsSeries;
    private Shadow mShadow;
    private String mTargetUrl;
    /**
     * Compared with the view's first styled attribute to choose the shadow blur foot: "grid" gives
     * 4, "list" gives 2, and any other value gives 0.
     */
    private String BOOKSHADOW_BLURFOOT_GRID = "grid";
    private String BOOKSHADOW_BLURFOOT_LIST = "list";
    /**
     * Holder for the bitmap currently shown. Each image setter drops it when a different image
     * arrives, so onDraw only checks reuse for the bitmap actually on screen.
     */
    private ReusableBitmap mReusableBitmap = null;
    /**
     * The last image rectangle in view pixels, written by setThumbnailCoordinate. It starts at -1,
     * so the first computed rectangle counts as a change unless every edge is also -1.
     */
    private int mLeft = -1;
    private int mTop = -1;
    private int mRight = -1;
    private int mBottom = -1;
    /**
     * Frame outset and stroke width in pixels, converted from dp by setFrameBorder. They are used
     * only by the browse-kind frame.
     */
    private int mPadding = 0;
    private int mLineWidth = 0;
    Paint mPaint = new Paint();
    RectF mRect = new RectF();
    private THUMBNAIL_KIND mKind = THUMBNAIL_KIND.THUMB_DEFAULT;
    private THUMB_PLACE mPlace = THUMB_PLACE.SHELF;
    /**
     * Screen density, read once at construction and used by dip and by the series strip offsets.
     */
    private float mDensity = getResources().getDisplayMetrics().density;
    OnNotifyImageUpdateListener mUpdateListener = null;

    public enum THUMBNAIL_KIND {
        THUMB_DEFAULT,
        THUMB_FRAME_NONE,
        THUMB_VIEWERSHELF_BROWSE
    }

    public enum THUMB_PLACE {
        SHELF,
        RECENT,
        RECENT_ADD,
        RECOMMEND,
        UNPURCHASED_SEQUEL
    }

    public ThumbnailView(Context context) {
        super(context);
    }

    /**
     * The frame-less kind draws nothing. The browse kind strokes a square-cornered rectangle
     * pushed out by mPadding around the last image rectangle. Every other kind draws the current
     * Shadow, if one exists.
     */
    private void setBorderThumbnail(Canvas canvas) {
        if (getKind() == THUMBNAIL_KIND.THUMB_FRAME_NONE) {
            return;
        }
        if (getKind() == THUMBNAIL_KIND.THUMB_VIEWERSHELF_BROWSE) {
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mPaint.setStrokeWidth(this.mLineWidth);
            this.mPaint.setColor(getContext().getColor(R.color.thumbnailview_border_frame));
            this.mRect.set(this.mLeft - this.mPadding, this.mTop - this.mPadding, this.mRight + this.mPadding, this.mBottom + this.mPadding);
            canvas.drawRoundRect(this.mRect, 0.0f, 0.0f, this.mPaint);
            return;
        }
        Shadow shadow = this.mShadow;
        if (shadow != null) {
            shadow.draw(canvas);
        }
    }

    /**
     * Stores each edge that differs and notifies the listener once, and only when at least one
     * edge changed.
     */
    private void setThumbnailCoordinate(int left, int top, int right, int bottom) {
        boolean changed;
        if (this.mLeft != left) {
            this.mLeft = left;
            changed = true;
        } else {
            changed = false;
        }
        if (this.mTop != top) {
            this.mTop = top;
            changed = true;
        }
        if (this.mRight != right) {
            this.mRight = right;
            changed = true;
        }
        if (this.mBottom != bottom) {
            this.mBottom = bottom;
            changed = true;
        }
        OnNotifyImageUpdateListener onNotifyImageUpdateListener = this.mUpdateListener;
        if (onNotifyImageUpdateListener != null && changed) {
            onNotifyImageUpdateListener.notifyImageUpdate(this, this.mLeft, this.mTop, this.mRight, this.mBottom);
        }
    }

    /**
     * The shadow is refreshed first, even when the method returns early. When the layout box is
     * proportionally taller than the image, FIT_END puts the image at the bottom. For example, a
     * 100x150 box (ratio 1.5) with a 200x250 image (ratio 1.25) gets FIT_END, while a 200x400
     * image (ratio 2.0) gets FIT_CENTER. Calling super.setScaleType skips this class's override,
     * which would run updateShadow a second time.
     */
    private void updateLayout() {
        updateShadow();
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
            return;
        }
        float layoutHeight = (float) getLayoutHeight() / getLayoutWidth();
        float intrinsicHeight = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        if (layoutHeight > intrinsicHeight) {
            super.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            super.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Rebuilds the shadow for the rectangle the scaled image occupies. The image is scaled by the
     * smaller of the two fit ratios, rounded up, and centred horizontally. It is centred
     * vertically for CENTER_INSIDE and otherwise placed against the bottom. For example, a 100x150
     * box with a 200x250 image has scales 0.5 and 0.6, so it uses 0.5 and gives 100x125. That
     * makes left equal to paddingLeft and top equal to 25 + paddingTop. In the FIT_CENTER case the
     * image fills the height, so the bottom offset is zero.
     */
    private void updateShadow() {
        Shadow shadow;
        float centerOffset;
        float top;
        Drawable drawable = getDrawable();
        if (drawable == null || (this.mBookShadowSize < 0 && this.mSeriesShadowSize < 0)) {
            shadow = null;
        } else {
            float paddingLeft = getPaddingLeft();
            float paddingTop = getPaddingTop();
            float layoutWidth = getLayoutWidth();
            float layoutHeight = getLayoutHeight();
            float intrinsicWidth = drawable.getIntrinsicWidth();
            float intrinsicHeight = drawable.getIntrinsicHeight();
            float widthScale = layoutWidth / intrinsicWidth;
            float heightScale = layoutHeight / intrinsicHeight;
            if (widthScale <= heightScale) {
                intrinsicWidth *= widthScale;
                intrinsicHeight *= widthScale;
            } else {
                intrinsicWidth *= heightScale;
                intrinsicHeight *= heightScale;
            }
            float scaledWidth = (float) Math.ceil(intrinsicWidth);
            float scaledHeight = (float) Math.ceil(intrinsicHeight);
            float left = (float) (paddingLeft + Math.ceil((layoutWidth - scaledWidth) / 2.0f));
            // Centered vertically for CENTER_INSIDE, otherwise aligned to the bottom
            if (getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                centerOffset = (float) Math.ceil((layoutHeight - scaledHeight) / 2.0f);
                top = paddingTop + centerOffset;
            } else {
                top = (layoutHeight - scaledHeight) + paddingTop;
            }
            float right = scaledWidth + left;
            float bottom = scaledHeight + top;
            int thumbLeft = (int) left;
            int thumbTop = (int) top;
            int thumbRight = (int) right;
            // The series strips get a non-zero size only when the view is marked as a series;
            // otherwise 0 disables them.
            shadow = new Shadow(thumbLeft, thumbTop, thumbRight, (int) bottom, this.mBookShadowSize, this.mBooksShadowRadius, this.mIsSeries ? this.mSeriesShadowSize : 0);
            setThumbnailCoordinate(thumbLeft, thumbTop, thumbRight, (int) bottom);
        }
        // This compares references. Every branch with a drawable builds a new Shadow, so it always
        // invalidates in that case; it skips the redraw only when the shadow stays null.
        if (this.mShadow != shadow) {
            this.mShadow = shadow;
            invalidate();
        }
    }

    /**
     * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating. At density 1.5,
     * dip(3) gives 4.5 + 0.5, which becomes 5; at density 2.0 it gives 6.
     */
    public int dip(int value) {
        return (int) ((value * this.mDensity) + 0.5f);
    }

    public int getBookShadowSize() {
        return this.mBookShadowSize;
    }

    public THUMBNAIL_KIND getKind() {
        return this.mKind;
    }

    /**
     * The height requested in the layout params, not the measured height, and 0 when no params are
     * attached yet.
     */
    public int getLayoutHeight() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            return layoutParams.height;
        }
        return 0;
    }

    public int getLayoutWidth() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            return layoutParams.width;
        }
        return 0;
    }

    public THUMB_PLACE getPlace() {
        return this.mPlace;
    }

    public int getSeriesShadowSize() {
        return this.mSeriesShadowSize;
    }

    public String getTargetUrl() {
        return this.mTargetUrl;
    }

    public boolean isSeries() {
        return this.mIsSeries;
    }

    /**
     * A reused bitmap may now hold another image, so the loader is asked to set this view's
     * thumbnail again. The border goes down before super.onDraw so the image covers the part of it
     * under the cover.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (this.mTargetUrl != null) {
            ReusableBitmap reusableBitmap = this.mReusableBitmap;
            if (reusableBitmap != null && reusableBitmap.isReused()) {
                ThumbnailLoader.getInstance().setThumbnail(this, this.mTargetUrl, this.mIsSeries);
            }
        }
        setBorderThumbnail(canvas);
        super.onDraw(canvas);
    }

    /**
     * Ignores the measure-spec mode and adds padding on top of the given size. A 100 by 150 spec
     * with 4 px padding on every side measures 108 by 158.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getPaddingRight() + getPaddingLeft() + widthSize, heightSize + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Negative sizes are rejected. An unchanged size skips the rebuild.
     */
    public void setBookShadowSize(int bookShadowSize) {
        if (bookShadowSize < 0) {
            throw new IllegalArgumentException("bookShadowSize=" + bookShadowSize);
        } else if (this.mBookShadowSize != bookShadowSize) {
            this.mBookShadowSize = bookShadowSize;
            updateShadow();
        }
    }

    /**
     * Takes dp values and stores pixels. Nothing is redrawn until the next invalidate.
     */
    public void setFrameBorder(int padding, int lineWidth) {
        this.mPadding = dip(padding);
        this.mLineWidth = dip(lineWidth);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        ReusableBitmap reusableBitmap = this.mReusableBitmap;
        // The holder is kept only when the new bitmap is its own, which is the case when
        // setReusableBitmap calls this method.
        if (reusableBitmap != null && reusableBitmap.getBitmap() != bitmap) {
            this.mReusableBitmap = null;
        }
        updateLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ReusableBitmap reusableBitmap = this.mReusableBitmap;
        // Only a BitmapDrawable can be matched against the held bitmap; any other drawable leaves
        // the holder in place.
        if (reusableBitmap != null && (drawable instanceof BitmapDrawable) && reusableBitmap.getBitmap() != ((BitmapDrawable) drawable).getBitmap()) {
            this.mReusableBitmap = null;
        }
        updateLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A resource image never comes from the holder, so it is always dropped.
        this.mReusableBitmap = null;
        updateLayout();
    }

    public void setKind(THUMBNAIL_KIND kind) {
        this.mKind = kind;
    }

    public void setOnNotifyImageUpdateListener(OnNotifyImageUpdateListener onNotifyImageUpdateListener) {
        this.mUpdateListener = onNotifyImageUpdateListener;
    }

    public void setPlace(THUMB_PLACE place) {
        this.mPlace = place;
    }

    public void setReusableBitmap(ReusableBitmap reusableBitmap) {
        // Assigned before setImageBitmap so that method sees a matching bitmap and keeps the
        // holder. A null holder clears the image.
        this.mReusableBitmap = reusableBitmap;
        setImageBitmap(reusableBitmap == null ? null : reusableBitmap.getBitmap());
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // The shadow position depends on the scale type (centred or bottom-aligned), so it is
        // recomputed here.
        super.setScaleType(scaleType);
        updateShadow();
    }

    /**
     * Does not rebuild the shadow; series strips appear or disappear on the next updateShadow.
     */
    public void setSeries(boolean isSeries) {
        this.mIsSeries = isSeries;
    }

    public void setSeriesShadowSize(int seriesShadowSize) {
        if (seriesShadowSize < 0) {
            throw new IllegalArgumentException("seriesShadowSize=" + seriesShadowSize);
        } else if (this.mSeriesShadowSize != seriesShadowSize) {
            this.mSeriesShadowSize = seriesShadowSize;
            updateShadow();
        }
    }

    public void setTargetUrl(String str) {
        this.mTargetUrl = str;
    }

    public ThumbnailView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The blur foot, the extra depth of the bottom shadow band, is set from the styled attribute
     * in the three-argument constructor.
     */
    private int mBooksShadowRadius = 0;
    private int mBookShadowSize = 0;
    private int mSeriesShadowSize = 0;

    /**
     * Precomputes every shadow rectangle and shader in its constructor, so draw only paints them.
     * The gradients spread their colours evenly from the cover edge outward because no positions
     * are passed.
     */
    public class Shadow {
        private final Paint mPaint;
        private final RectF[] mRect;
        private final Shader[] mShader;
        private final RectF[] mSeriesRect;
        private final int[] SHADOW_COLORS = {1351125128, 1084926634, 817609659, 551411165, 284094190, 16777215};
        private final int[] SHADOW_COLORS_BOTTOM = {1619560584, 1352243609, 1084926634, 951827387, 818728140, 551411165, 284094190, 16777215};
        private final int[] SERIES_COLORS = {-4473925, -3355444};

        /**
         * Worked example: left 10, top 20, right 110, bottom 145, shadowSize 4 and blurFoot 4.
         * These give cornerRadius 3, halfBlurFoot 2 and bottomCornerRadius 6. The shadow edges are
         * top 16, left 6, right 114 and bottom 149, with blurBottom 153. A shadowSize of 0 builds
         * no gradient rectangles at all.
         */
        public Shadow(int left, int top, int right, int bottom, int shadowSize, int blurFoot, int seriesShadowSize) {
            Shader[] shaderArr;
            this.mPaint = new Paint(1);
            if (shadowSize > 0) {
                int cornerRadius = shadowSize - 1;
                int halfBlurFoot = blurFoot / 2;
                int bottomCornerRadius = halfBlurFoot + shadowSize;
                int shadowTop = top - shadowSize;
                int shadowLeft = left - shadowSize;
                int shadowRight = right + shadowSize;
                int shadowBottom = bottom + shadowSize;
                int blurBottom = shadowBottom + blurFoot;
                // The order here matches the order of the mRect entries. The corner shaders are
                // radial and centred on the cover corners; the bottom pair is wider by half the
                // blur foot. In the edge gradients the fixed 0 coordinate does not matter, because
                // each varies along one axis only.
                shaderArr = new Shader[]{createRadialGradient(left, top, cornerRadius), createRadialGradient(right, top, cornerRadius), createRadialGradient(left, bottom, bottomCornerRadius), createRadialGradient(right, bottom, bottomCornerRadius), createLinearGradient(0, top, 0, shadowTop), createLinearGradient(left, 0, shadowLeft, 0), createLinearGradient(right, 0, shadowRight, 0), createLinearGradientBottom(0, bottom, 0, blurBottom)};
                this.mRect = new RectF[shaderArr.length];
                // One area per shader: four corners, top, left and right edges, then the bottom
                this.mRect[0] = new RectF(left - cornerRadius, top - cornerRadius, left, top);
                this.mRect[1] = new RectF(right, top - cornerRadius, cornerRadius + right, top);
                this.mRect[2] = new RectF(shadowLeft, bottom, left, shadowBottom + halfBlurFoot);
                this.mRect[3] = new RectF(right, bottom, shadowRight, shadowBottom + halfBlurFoot);
                this.mRect[4] = new RectF(left, shadowTop, right, top);
                this.mRect[5] = new RectF(shadowLeft, top, left, bottom);
                this.mRect[6] = new RectF(right, top, shadowRight, bottom);
                this.mRect[7] = new RectF(left, bottom, right, blurBottom);
            } else {
                shaderArr = null;
                this.mRect = null;
            }
            this.mShader = shaderArr;
            if (seriesShadowSize > 0) {
                // Stacked strips above the cover, each narrower and higher than the last
                int seriesLeft = ThumbnailView.this.dip(2) + left;
                int seriesTop = top - ThumbnailView.this.dip(4);
                int seriesRight = right - ThumbnailView.this.dip(2);
                int seriesBottom = seriesTop + ThumbnailView.this.dip(2);
                this.mSeriesRect = new RectF[this.SERIES_COLORS.length];
                int index = 0;
                while (true) {
                    RectF[] seriesRects = this.mSeriesRect;
                    if (index >= seriesRects.length) {
                        return;
                    }
                    seriesRects[index] = new RectF(seriesLeft, seriesTop, seriesRight, seriesBottom);
                    seriesLeft += ThumbnailView.this.dip(4);
                    seriesTop -= ThumbnailView.this.dip(3);
                    seriesRight -= ThumbnailView.this.dip(4);
                    seriesBottom = seriesTop + ThumbnailView.this.dip(2);
                    index++;
                }
            } else {
                this.mSeriesRect = null;
            }
        }

        private LinearGradient createLinearGradient(int x0, int y0, int x1, int y1) {
            int[] colors = this.SHADOW_COLORS;
            return new LinearGradient(x0, y0, x1, y1, colors, (float[]) null, Shader.TileMode.CLAMP);
        }

        private LinearGradient createLinearGradientBottom(int x0, int y0, int x1, int y1) {
            int[] colors = this.SHADOW_COLORS_BOTTOM;
            return new LinearGradient(x0, y0, x1, y1, colors, (float[]) null, Shader.TileMode.CLAMP);
        }

        private RadialGradient createRadialGradient(int centerX, int centerY, int radius) {
            // Clamped because RadialGradient rejects a radius of zero or less. A shadowSize of 1
            // gives a cornerRadius of 0 here, which becomes 1.
            if (radius <= 0) {
                radius = 1;
            }
            int[] colors = this.SHADOW_COLORS;
            return new RadialGradient(centerX, centerY, radius, colors, (float[]) null, Shader.TileMode.CLAMP);
        }

        /**
         * Each gradient rectangle is painted with the shader at the same index. The shader is then
         * cleared so the series strips use plain colours.
         */
        public void draw(Canvas canvas) {
            int seriesIndex = 0;
            if (this.mRect != null) {
                int index = 0;
                while (true) {
                    Shader[] shaders = this.mShader;
                    if (index >= shaders.length) {
                        break;
                    }
                    this.mPaint.setShader(shaders[index]);
                    canvas.drawRect(this.mRect[index], this.mPaint);
                    index++;
                }
            }
            if (this.mSeriesRect != null) {
                this.mPaint.setShader(null);
                while (true) {
                    RectF[] seriesRects = this.mSeriesRect;
                    if (seriesIndex >= seriesRects.length) {
                        return;
                    }
                    this.mPaint.setColor(this.SERIES_COLORS[seriesIndex]);
                    canvas.drawRect(this.mSeriesRect[seriesIndex], this.mPaint);
                    seriesIndex++;
                }
            }
        }
    }

    /**
     * Attribute index 1 is the book shadow size, index 2 the series shadow size and index 0 the
     * blur-foot name. A negative size throws before the styled attributes are recycled. Fields are
     * assigned directly rather than through the setters, so no shadow rebuild happens here.
     */
    public ThumbnailView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ThumbnailView, defStyleAttr, 0);
        int bookShadowSize = (int) obtainStyledAttributes.getDimension(1, 0.0f);
        int seriesShadowSize = (int) obtainStyledAttributes.getDimension(2, 0.0f);
        if (bookShadowSize < 0) {
            throw new IllegalArgumentException("bookShadowSize=" + bookShadowSize);
        } else if (seriesShadowSize < 0) {
            throw new IllegalArgumentException("seriesShadowSize=" + seriesShadowSize);
        } else {
            String string = obtainStyledAttributes.getString(0);
            this.mBookShadowSize = bookShadowSize;
            this.mSeriesShadowSize = seriesShadowSize;
            if (this.BOOKSHADOW_BLURFOOT_GRID.equals(string)) {
                this.mBooksShadowRadius = 4;
            } else if (this.BOOKSHADOW_BLURFOOT_LIST.equals(string)) {
                this.mBooksShadowRadius = 2;
            } else {
                this.mBooksShadowRadius = 0;
            }
            obtainStyledAttributes.recycle();
        }
    }
}
