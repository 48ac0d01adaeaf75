/*
 * This node publishes scroll semantics for its scroll state. The constructor and updateRanges
 * rebuild the axis range from two MarlinState instances and create a forward PageMoveDirection
 * only when scrolling is reversed. i0 then writes these values, a backward action, an action
 * wrapping MarlinState 2 and collection info into the given z_2.
 */
package app.dispatch2

import B.G0_2
import B0.b_2
import G.e_2
import r0.p_2
import Y0.a_2
import Y0.d_2
import Y0.j_2
import Y0.l
import Y0.v_2
import Y0.x_2
import Y0.z_2

/**
 * [ScrollableElement]が生成する実数体
 */
class ScrollableNode(
    var overscrollMode: () -> Any?,
    var scrollState: e_2,
    var orientation: G0_2,
    var reverseScrolling: Boolean
) : p_2(), R0.G0_2 {
    private lateinit var scrollAxisRange: j_2
        private set
    private var scrollForwardAction: PageMoveDirection? = null
    private val scrollBackwardAction = PageMoveDirection(this, 0)

    init {
        updateRanges()
    }

    fun updateRanges() {
        scrollAxisRange = j_2(
            MarlinState(this, 0),
            MarlinState(this, 1)
        )
        // When scrolling is not reversed this is null, so i0 leaves out the l.f entry entirely.
        scrollForwardAction = if (reverseScrolling) PageMoveDirection(this, 1) else null
    }

    override fun i0(z_: z_2) {
        x_2.c(z_)
        z_.b(v_2.L, scrollBackwardAction)
        // Only Vertical stores the range under v_2.w. Any other orientation uses v_2.v.
        if (orientation == G0_2.Vertical) {
            z_.b(v_2.w, scrollAxisRange)
        } else {
            z_.b(v_2.v, scrollAxisRange)
        }
        val forward = scrollForwardAction
        if (forward != null) {
            z_.b(
                l.f,
                a_2(
                    null,
                    forward
                ))
        }

        z_.b(
            l.B,
            a_2(
                null,
                b_2(
                    MarlinState(this, 2),
                    16))
        )
        // The first argument is the current value of scrollState.a truncated by toInt.
        val collectionInfo = d_2(scrollState.a.value.toInt(), 1)
        z_.b(
            v_2.f,
            collectionInfo)
    }

    override fun v0(): Boolean = false
}
