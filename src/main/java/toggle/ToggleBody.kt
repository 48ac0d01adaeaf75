/*
 * Draws a centred column of ComposeScreens pieces with one button that calls content and ignores
 * its result. invoke lets Compose skip the body when nothing has changed. Otherwise it runs the
 * column in an inner composable lambda with no changed bits.
 */
package toggle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.composables.ComposableLambda
import app.ui2.ComposeScreens

/**
 * The body of ComposeScreens.ToggleContent, built from that file's pieces: the icon, the title and
 * the two section titles over a button that runs [content]; while [checked] the loading text
 * shows below.
 */
class ToggleBody(val content: () -> Any?, val checked: Boolean) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Bits 0 and 1 equal 2 when the caller reports no change; only then, and only while the
        // composer is skipping, is the previous output kept.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        @Suppress("UNCHECKED_CAST")
        (@Composable {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                ComposeScreens.ItemIcon(Modifier, currentComposer, 6)
                ComposeScreens.TitleText(currentComposer, 0)
                ComposeScreens.SettingsScreen(currentComposer, 0)
                Button(onClick = { content() }) { ComposableLambda(8)(this, currentComposer, 0) }
                // The loading indicator joins the composition only while checked is true.
                if (checked) ComposeScreens.LoadingIndicator(currentComposer, 0)
            }
        } as (Composer, Int) -> Unit)(composer, 0)
    }
}
