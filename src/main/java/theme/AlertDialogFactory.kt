/*
 * Wraps the content in MaterialTheme with its default colours, typography and shapes; @JvmStatic
 * exposes render as a static method to Java.
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The theme that the splash and first-run screens draw their content in. */
object AlertDialogFactory {
    @JvmStatic
    @Composable
    fun render(content: @Composable () -> Unit) {
        MaterialTheme(content = content)
    }
}
