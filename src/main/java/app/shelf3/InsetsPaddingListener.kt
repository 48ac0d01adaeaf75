/*
 * Sets a view's padding to a fixed base rectangle plus the window inset on each side whose flag is
 * on, then returns the insets unchanged so later handlers still receive them.
 */
package app.shelf3

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * WindowInsetsをview.paddingに適用するトップレベルリスナー。
 */
class InsetsPaddingListener(
    private val paddingRect: Rect,
    private val applyLeft: Boolean,
    private val applyTop: Boolean,
    private val applyRight: Boolean,
    private val applyBottom: Boolean
) : OnApplyWindowInsetsListener {

    @SuppressLint("WrongConstant")
    override fun onApplyWindowInsets(
        v: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val insets = windowInsets.getInsets(655)
        // Padding is rebuilt from paddingRect on every dispatch rather than added to the current
        // padding, so repeated dispatches never pile up: base top 8 with an inset of 24 gives 32
        // each time.
        v.setPadding(
            paddingRect.left + (if (applyLeft) insets.left else 0),
            paddingRect.top + (if (applyTop) insets.top else 0),
            paddingRect.right + (if (applyRight) insets.right else 0),
            paddingRect.bottom + (if (applyBottom) insets.bottom else 0)
        )
        return windowInsets
    }
}
