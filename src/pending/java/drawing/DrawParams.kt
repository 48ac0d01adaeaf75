/*
 * Holds a draw scope's density, layout direction, target canvas and packed size. toString formats
 * size through Size.describe rather than printing the raw Long.
 */
package drawing

import geometry.Size
import graphics.Canvas
import unit.Density
import unit.LayoutDirection

data class DrawParams(
    var density: Density,
    var layoutDirection: LayoutDirection,
    var canvas: Canvas,
    var size: Long
) {
    override fun toString(): String {
        return "DrawParams(density=$density, layoutDirection=$layoutDirection, canvas=$canvas, size=${Size.describe(size)})"
    }
}
