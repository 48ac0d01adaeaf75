/*
 * Places a dropdown popup next to its anchor inside the window. Construction converts the Dp
 * content offset and the menu margin to pixels once and builds fixed horizontal and vertical
 * placement candidates. calculatePosition tries the candidates for each axis in order and keeps
 * the first that fits. It then reports the anchor and the resulting popup bounds through
 * onPositionCalculated before returning the offset. Equality and hashing compare the constructor
 * values and the derived margin.
 */
package app.ui.menu

import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import app.ui.MenuVerticalMargin

class DropdownMenuPositionProvider(
    val contentOffset: DpOffset,
    val density: Density,
    val onPositionCalculated: (IntRect, IntRect) -> Unit
) : PopupPositionProvider {
    /**
     * Pixel value of MenuVerticalMargin at this density; a vertical candidate must keep this much
     * space from the top and bottom of the window.
     */
    val verticalMargin: Int = with(density) { MenuVerticalMargin.roundToPx() }

    val startToAnchorStart: AnchorAlignedHorizontalPosition
    val endToAnchorEnd: AnchorAlignedHorizontalPosition
    val leftToWindowLeft: WindowAlignedHorizontalPosition
    val rightToWindowRight: WindowAlignedHorizontalPosition
    val topToAnchorBottom: AnchorAlignedVerticalPosition
    val bottomToAnchorTop: AnchorAlignedVerticalPosition
    val centerToAnchorTop: AnchorAlignedVerticalPosition
    val topToWindowTop: WindowMarginVerticalPosition
    val bottomToWindowBottom: WindowMarginVerticalPosition

    init {
        val contentOffsetX = with(density) { contentOffset.x.roundToPx() }
        startToAnchorStart = AnchorAlignedHorizontalPosition(Alignment.Start, Alignment.Start, contentOffsetX)
        endToAnchorEnd = AnchorAlignedHorizontalPosition(Alignment.End, Alignment.End, contentOffsetX)
        leftToWindowLeft = WindowAlignedHorizontalPosition(AbsoluteAlignment.Left)
        rightToWindowRight = WindowAlignedHorizontalPosition(AbsoluteAlignment.Right)
        val contentOffsetY = with(density) { contentOffset.y.roundToPx() }
        topToAnchorBottom = AnchorAlignedVerticalPosition(Alignment.Top, Alignment.Bottom, contentOffsetY)
        bottomToAnchorTop = AnchorAlignedVerticalPosition(Alignment.Bottom, Alignment.Top, contentOffsetY)
        centerToAnchorTop = AnchorAlignedVerticalPosition(Alignment.CenterVertically, Alignment.Top, contentOffsetY)
        topToWindowTop = WindowMarginVerticalPosition(Alignment.Top, verticalMargin)
        bottomToWindowBottom = WindowMarginVerticalPosition(Alignment.Bottom, verticalMargin)
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val popupWidth = popupContentSize.width

        // Order matters: start-aligned to the anchor, then end-aligned, then pinned to the window
        // edge on the same half as the anchor's center, which is the fallback.
        val xPlacements = listOf<HorizontalMenuPosition>(
            startToAnchorStart,
            endToAnchorEnd,
            if (anchorBounds.center.x < windowSize.width / 2) {
                leftToWindowLeft
            } else {
                rightToWindowRight
            }
        )

        // Take the first candidate that fits in the window; the last one is used otherwise
        var x = 0
        var i = 0
        while (i < xPlacements.size) {
            x = xPlacements[i].position(
                anchorBounds,
                windowSize,
                popupWidth,
                layoutDirection
            )
            // A candidate fits when the popup's whole width lies within 0 to the window width. For
            // example, a 400 px popup at x 700 in a 1080 px window ends at 1100, so the next
            // candidate is tried. Because x is assigned before this check, it holds the accepted
            // candidate's value after the loop.
            if (i == xPlacements.lastIndex || x >= 0 && (popupWidth + x) <= windowSize.width) {
                break
            }
            i++
        }

        val popupHeight = popupContentSize.height

        // Tried in order: below the anchor, then above it, then centered on the anchor's top, then
        // pinned to the window margin on the anchor's half.
        val yPlacements = listOf<VerticalMenuPosition>(
            topToAnchorBottom,
            bottomToAnchorTop,
            centerToAnchorTop,
            if (anchorBounds.center.y < windowSize.height / 2) {
                topToWindowTop
            } else {
                bottomToWindowBottom
            }
        )

        // Take the first candidate that stays within the vertical margins; the last one is used otherwise
        var y = 0
        i = 0
        while (i < yPlacements.size) {
            val coordinate = yPlacements[i].position(anchorBounds, windowSize, popupHeight)
            // Unlike the horizontal check, this one keeps the margin. With a 48 px margin in a
            // 2000 px window, a 600 px popup at y 1500 ends at 2100, which is more than 1952, so
            // it is rejected.
            if (i == yPlacements.lastIndex || coordinate >= verticalMargin && (popupHeight + coordinate) <= windowSize.height - verticalMargin) {
                // y is set only when a candidate is accepted, and the last candidate is always
                // accepted.
                y = coordinate
                break
            }
            i++
        }

        val offset = IntOffset(x, y)

        // Called on every placement, before the offset is returned, with the popup's final
        // rectangle built from the offset and the content size.
        onPositionCalculated.invoke(
            anchorBounds,
            IntRect(offset, popupContentSize)
        )

        return offset
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DropdownMenuPositionProvider) return false
        // The placement candidates are left out because they are derived from contentOffset,
        // density and verticalMargin.
        return contentOffset == other.contentOffset &&
            density == other.density &&
            verticalMargin == other.verticalMargin &&
            onPositionCalculated == other.onPositionCalculated
    }

    override fun hashCode(): Int {
        var result = contentOffset.hashCode()
        result = 31 * result + density.hashCode()
        result = 31 * result + verticalMargin
        // horizontal margin is always 0
        result = 31 * result + 0
        result = 31 * result + onPositionCalculated.hashCode()
        return result
    }

    override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=$contentOffset, density=$density, verticalMargin=$verticalMargin" +
            ", horizontalMargin=0, onPositionCalculated=$onPositionCalculated)"
    }
}
