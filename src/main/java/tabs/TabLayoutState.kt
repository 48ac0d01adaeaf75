/*
 * Draws a centred column of ComposeScreens pieces with three tap targets, each calling one stored
 * function and ignoring its result. The instance is itself the composable function. invoke first
 * checks whether Compose may skip it, then runs the column in an inner composable lambda with no
 * changed bits.
 */
package tabs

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
 * The body of ComposeScreens.TabLayout, built from that file's pieces: the badge and the messages
 * over one button each for [leading] and [center] and the text button for [trailing]; while
 * [enabled] the loading text shows below.
 */
class TabLayoutState(val enabled: Boolean, val trailing: () -> Any?, val leading: () -> Any?, val center: () -> Any?) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The low two bits are 2 when the caller reports no change. With changed 2 and a skipping
        // composer the previous output is kept, while 0 or 3 redraws.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        @Suppress("UNCHECKED_CAST")
        (@Composable {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                ComposeScreens.BadgeIcon(Modifier, currentComposer, 6)
                ComposeScreens.EmptyStateMessage(currentComposer, 0)
                ComposeScreens.ErrorMessage(currentComposer, 0)
                Button(onClick = { leading() }) { ComposableLambda(8)(this, currentComposer, 0) }
                Button(onClick = { center() }) { ComposableLambda(9)(this, currentComposer, 0) }
                ComposeScreens.AccountChip({ trailing() }, currentComposer, 0)
                ComposeScreens.ButtonLabel(currentComposer, 0)
                // The loading indicator is part of the composition only while enabled is true.
                if (enabled) ComposeScreens.LoadingIndicator(currentComposer, 0)
            }
        } as (Composer, Int) -> Unit)(composer, 0)
    }
}
