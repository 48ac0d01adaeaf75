/*
 * rememberInterfaceSkin picks a light or dark Material 3 scheme from the system setting.
 * ViewerSkinTheme installs a given scheme and paints its background as the target says.
 */
package jp.telbevo.reader.ui.features.viewer

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState

/**
 * The viewer screens' Compose theme (bookmark list, detail settings): Material 3 colours that
 * follow the system's dark mode.
 */

/** Where the skin's background is drawn: MainOnly paints it behind the screen's main content. */
enum class ViewerSkinTargets { MainOnly }

/** The interface skin for the current configuration, dark when the system is in dark mode. */
@Composable
fun rememberInterfaceSkin(): State<ColorScheme> =
    rememberUpdatedState(if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme())

/**
 * Callers pass rememberInterfaceSkin().value as theme, as the comment screen does.
 */
@Composable
fun ViewerSkinTheme(
    theme: ColorScheme,
    backgroundTargets: ViewerSkinTargets,
    content: @Composable () -> Unit
) {
    MaterialTheme(colorScheme = theme) {
        // Each target needs its own branch here. MainOnly wraps the content in a Surface with the
        // scheme's background colour.
        when (backgroundTargets) {
            ViewerSkinTargets.MainOnly -> Surface(color = theme.background, content = content)
        }
    }
}
