/*
 * Dispatches one composable body per case number through a single three-argument function type, so
 * each instance acts as a composable lambda picked by caseIndex. invoke casts the second and third
 * arguments to a Composer and its changed flags, and only case 4 also uses the first argument, as
 * slot content. Each body asks shouldExecute first and either emits its UI or calls
 * skipToGroupEnd. The private call extension lets these plain functions invoke @Composable APIs.
 */
@file:OptIn(InternalComposeApi::class)

package app.ui.composables

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

/**
 * caseIndex is set once at construction and decides which body every invoke runs; any value not
 * listed, such as 0, 2 or 3, falls through to textButtonLabel.
 */
class ComposableLambda(val caseIndex: Int) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(first: Any?, second: Any?, third: Any?): Any? = when (caseIndex) {
        1 -> emptyContent(second as Composer, third as Int)
        4 -> slotContent(first as (Any?, Any?) -> Any?, second as Composer, third as Int)
        5 -> emptyContent(second as Composer, third as Int)
        6 -> emptyContent(second as Composer, third as Int)
        7 -> badgeIcon(second as Composer, third as Int)
        8 -> primaryButtonLabel(second as Composer, third as Int, 2131820547)
        9 -> primaryButtonLabel(second as Composer, third as Int, 2131820994)
        else -> textButtonLabel(second as Composer, third as Int)
    }

    /**
     * Nothing is emitted either way; the group is only skipped when shouldExecute fails. With
     * changed = 16, 16 and 0x11 is 16, so no parameter change is reported.
     */
    private fun emptyContent(composer: Composer, changed: Int) {
        val composerImpl = composer
        if (!composerImpl.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composerImpl.skipToGroupEnd()
        }
    }

    /**
     * When the caller left bits 1 and 2 clear, this body adds its own: 4 if changedInstance
     * reports a new content instance, 2 if it is the same one. Example: changed 16 with the same
     * instance gives dirty 18, and 18 and 0x13 is 18, so no change is reported and the group may
     * be skipped. On execution only the bits under 0xe are passed on.
     */
    private fun slotContent(content: (Any?, Any?) -> Any?, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changedInstance(content)) 4 else 2
        }
        val composerImpl = composer
        if (composerImpl.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            content(composer, dirty and 0xe)
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun badgeIcon(composer: Composer, changed: Int) {
        val composerImpl = composer
        if (composerImpl.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            // Both resources are looked up on every run, and the icon is tinted with the theme's
            // primary color.
            val painter = composer.call { painterResource(2131230918) }
            val description = composer.call { stringResource(2131821651) }
            composer.call { Icon(painter, description, tint = MaterialTheme.colorScheme.primary) }
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    /**
     * Cases 8 and 9 share this body and differ only in the string resource passed as textId.
     */
    private fun primaryButtonLabel(composer: Composer, changed: Int, textId: Int) {
        val composerImpl = composer
        if (composerImpl.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composer.call { Text(stringResource(textId), color = Color.White, fontSize = 24.sp) }
        } else {
            composerImpl.skipToGroupEnd()
        }
    }

    private fun textButtonLabel(composer: Composer, changed: Int) {
        val composerImpl = composer
        if (composerImpl.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            composer.call { Text(stringResource(2131820945), fontSize = 18.sp) }
        } else {
            composerImpl.skipToGroupEnd()
        }
    }
}

/** Runs a composable call on [this] composer from the non-composable bodies above. */
@Suppress("UNCHECKED_CAST")
private fun <T> Composer.call(content: @Composable () -> T): T = (content as (Composer, Int) -> T)(this, 0)
