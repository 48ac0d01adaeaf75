/*
 * Draws shapes and images onto the canvas held in drawParams, reusing one cached fill paint and
 * one cached stroke paint. Each draw call picks a paint by style through selectPaint. obtainPaint
 * or configurePaint then changes only the properties that differ from the paint's current state,
 * which skips redundant setter calls. Rectangle geometry arrives as Longs that each pack two
 * floats. Because the paints are shared fields, a paint returned for one draw is reconfigured by
 * the next.
 */
package drawing

import decor.DecorViewWrapper
import errors.AppException
import graphics.Canvas
import graphics.CanvasPaint
import graphics.ColorFilter
import graphics.ImageBitmap
import graphics.Path
import app.storage.PreferenceKey
import graphics.ShelfClickListener
import licensing.BookLicenseChecker
import unit.LayoutDirection

class CanvasDrawScope : ErrorDialogRunnable {
    /**
     * Draw methods read canvas from here on every call, so replacing it redirects later draws.
     */
    @JvmField
    val drawParams = DrawParams(PageSource.defaultDensity, LayoutDirection.Ltr, ShadowPoint.LeanbackFlagHolder, 0L)
    override val drawContext: BookLicenseChecker = BookLicenseChecker()
    /**
     * Created lazily by selectPaint on the first fill draw, then reused.
     */
    @JvmField
    var fillPaint: CanvasPaint? = null
    /**
     * Shared by stroke-style draws and drawLine, so each of them resets the stroke properties it
     * relies on.
     */
    @JvmField
    var strokePaint: CanvasPaint? = null

    /**
     * drawContext gets its back-reference to this scope before the decor wrapper is built from
     * drawContext.
     */
    constructor() {
        drawContext.scope = this
        drawContext.decorView =
            DecorViewWrapper(drawContext, 2)
    }

    /**
     * filterQuality 1 turns bitmap filtering on for paths.
     */
    override fun drawPath(path: Path, brush: ShelfClickListener?, alpha: Float, style: PageSource, blendMode: Int) {
        drawParams.canvas.drawPath(path, obtainPaint(brush, style, alpha, null, blendMode, 1))
    }

    /**
     * Always fills, with blend mode 3, whatever state earlier draws left.
     */
    override fun drawCircle(radius: Float, color: Long, center: Long) {
        val paint: CanvasPaint =
            configurePaint(this, color, GuideDialogClickListener.INSTANCE, 3)
        drawParams.canvas.drawCircle(radius, center, paint)
    }

    override fun getLayoutDirection(): LayoutDirection {
        return drawParams.layoutDirection
    }

    override fun getFontScale(): Float {
        return drawParams.density.getFontScale()
    }

    override fun getDensity(): Float {
        return drawParams.density.getDensity()
    }

    /**
     * Always uses the fill paint; filterQuality is passed through, so 0 turns filtering off.
     */
    override fun drawImageRect(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, alpha: Float, colorFilter: ColorFilter?, filterQuality: Int) {
        drawParams.canvas.drawImageRect(image, srcOffset, srcSize, dstSize, obtainPaint(null, GuideDialogClickListener.INSTANCE, alpha, colorFilter, 3, filterQuality))
    }

    override fun drawRect(color: Long, topLeft: Long, size: Long, style: PageSource, blendMode: Int) {
        val paint: CanvasPaint = configurePaint(this, color, style, blendMode)
        // Packed offsets and sizes hold x/width in the high 32 bits and y/height in the low 32 bits.
        val left = Float.intBitsToFloat((topLeft shr 32).toInt())
        // The 4294967295L mask keeps the low 32 bits. A topLeft packing (10f, 20f) and a size
        // packing (30f, 40f) give left 10, top 20, right 40, bottom 60.
        val top = Float.intBitsToFloat((topLeft and 4294967295L).toInt())
        val right = Float.intBitsToFloat((topLeft shr 32).toInt()) + Float.intBitsToFloat((size shr 32).toInt())
        val bottom = Float.intBitsToFloat((topLeft and 4294967295L).toInt()) + Float.intBitsToFloat((size and 4294967295L).toInt())
        drawParams.canvas.drawRect(left, top, right, bottom, paint)
    }

    /**
     * Always uses the stroke paint and resets shader, color filter, blend mode, miter and join, so
     * settings left by a Stroke-style draw don't leak into lines.
     */
    override fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float, cap: Int) {
        val paintingCanvas: Canvas = drawParams.canvas
        val paint: CanvasPaint? = strokePaint
        val newPaint: CanvasPaint
        if (paint != null) {
            newPaint = paint
        } else {
            newPaint = ShelfClickListener.newPaint()
            newPaint.setStyle(1)
            strokePaint = newPaint
        }
        val nativePaint: android.graphics.Paint = newPaint.nativePaint
        if (!PreferenceKey.areEqual(ShelfClickListener.toColor(nativePaint.getColor()), color)) {
            newPaint.setColor(color)
        }
        if (newPaint.shader != null) {
            newPaint.setShader(null)
        }
        if (newPaint.colorFilter != null) {
            newPaint.setColorFilter(null)
        }
        if (newPaint.blendMode != 3) {
            newPaint.setBlendMode(3)
        }
        if (nativePaint.strokeWidth != strokeWidth) {
            nativePaint.setStrokeWidth(strokeWidth)
        }
        // Overrides any miter an earlier Stroke style set on the shared paint.
        if (nativePaint.strokeMiter != 4.0f) {
            nativePaint.strokeMiter = 4.0f
        }
        if (newPaint.strokeCap() != cap) {
            newPaint.setStrokeCap(cap)
        }
        if (newPaint.strokeJoin() != 0) {
            newPaint.setStrokeJoin(0)
        }
        if (!nativePaint.isFilterBitmap) {
            nativePaint.isFilterBitmap = true
        }
        paintingCanvas.drawLine(start, end, newPaint)
    }

    /**
     * The packed values unpack as in drawRect; the blend mode is fixed at 3.
     */
    override fun drawRoundRect(color: Long, radiusX: Float, radiusY: Float, topLeft: Long, size: Long, style: PageSource) {
        val paint: CanvasPaint = configurePaint(this, color, style, 3)
        val left = Float.intBitsToFloat((topLeft shr 32).toInt())
        val top = Float.intBitsToFloat((topLeft and 4294967295L).toInt())
        val right = Float.intBitsToFloat((topLeft shr 32).toInt()) + Float.intBitsToFloat((size shr 32).toInt())
        val bottom = Float.intBitsToFloat((topLeft and 4294967295L).toInt()) + Float.intBitsToFloat((size and 4294967295L).toInt())
        drawParams.canvas.drawRoundRect(left, top, right, bottom, radiusX, radiusY, paint)
    }

    /**
     * Draws with full opacity, no brush and filtering on.
     */
    fun drawImage(image: ImageBitmap, colorFilter: ColorFilter?) {
        drawParams.canvas.drawImage(image, obtainPaint(null, GuideDialogClickListener.INSTANCE, 1.0f, colorFilter, 3, 1))
    }

    /**
     * With a brush, the brush configures the paint from alpha and the current size. Without one,
     * the shader is cleared, the color is forced to BLACK and alpha is applied. Alpha is compared
     * as nativePaint.alpha / 255f, so a stored 128 reads as about 0.502 and a requested 0.5 still
     * calls setAlpha. filterQuality 0 disables bitmap filtering and any other value enables it.
     */
    fun obtainPaint(brush: ShelfClickListener?, style: PageSource, alpha: Float, colorFilter: ColorFilter?, blendMode: Int, filterQuality: Int): CanvasPaint {
        val paint = selectPaint(style)
        if (brush != null) {
            brush.applyTo(alpha, getSize(), paint)
        } else {
            if (paint.shader != null) {
                paint.setShader(null)
            }
            val paintColor = ShelfClickListener.toColor(paint.nativePaint.color)
            val black = PreferenceKey.BLACK
            if (!PreferenceKey.areEqual(paintColor, black)) {
                paint.setColor(black)
            }
            if (paint.nativePaint.alpha / 255f != alpha) {
                paint.setAlpha(alpha)
            }
        }
        if (paint.colorFilter != colorFilter) {
            paint.setColorFilter(colorFilter)
        }
        if (paint.blendMode != blendMode) {
            paint.setBlendMode(blendMode)
        }
        if (paint.nativePaint.isFilterBitmap != (filterQuality != 0)) {
            paint.nativePaint.isFilterBitmap = filterQuality != 0
        }
        return paint
    }

    /**
     * The fill style is matched by identity against the singleton. A Stroke copies width, cap,
     * miter and join onto the stroke paint, and only the values that differ are set.
     */
    fun selectPaint(style: PageSource): CanvasPaint {
        if (style == GuideDialogClickListener.INSTANCE) {
            return fillPaint ?: ShelfClickListener.newPaint().apply {
                setStyle(0)
                fillPaint = this
            }
        }
        if (style is Stroke) {
            val pathPaint = strokePaint ?: ShelfClickListener.newPaint().apply {
                setStyle(1)
                strokePaint = this
            }
            val nativePaint = pathPaint.nativePaint
            if (nativePaint.strokeWidth != style.width) {
                nativePaint.strokeWidth = style.width
            }
            if (pathPaint.strokeCap() != style.cap) {
                pathPaint.setStrokeCap(style.cap)
            }
            if (nativePaint.strokeMiter != style.miter) {
                nativePaint.strokeMiter = style.miter
            }
            if (pathPaint.strokeJoin() != style.join) {
                pathPaint.setStrokeJoin(style.join)
            }
            return pathPaint
        }
        // Reached for any style that is neither the fill singleton nor a Stroke.
        throw AppException(12)
    }

    companion object {
        @JvmStatic
        fun configurePaint(scope: CanvasDrawScope, color: Long, style: PageSource, blendMode: Int): CanvasPaint {
            val paint = scope.selectPaint(style)
            val current = ShelfClickListener.toColor(paint.nativePaint.color)
            if (!PreferenceKey.areEqual(current, color)) {
                paint.setColor(color)
            }
            if (paint.shader != null) {
                paint.setShader(null)
            }
            if (paint.colorFilter != null) {
                paint.setColorFilter(null)
            }
            if (paint.blendMode != blendMode) {
                paint.setBlendMode(blendMode)
            }
            if (!paint.nativePaint.isFilterBitmap) {
                paint.nativePaint.isFilterBitmap = true
            }
            return paint
        }
    }
}
