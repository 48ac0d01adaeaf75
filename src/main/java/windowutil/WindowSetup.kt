/*
 * Sets the system bar icon appearance through the AndroidX compat insets controller of the
 * window's decor view.
 */
package windowutil

import android.view.Window
import androidx.core.view.WindowCompat

/** Dark status and navigation bar icons over the light edge-to-edge content. */
fun Window.setupWindow() {
    val controller = WindowCompat.getInsetsController(this, decorView)
    controller.isAppearanceLightStatusBars = true
    controller.isAppearanceLightNavigationBars = true
}
