/*
 * Turns a tapped app-bar item id into a one-shot page event and emits it on the view model's
 * eventChannel; any id other than the three handled ones emits nothing.
 */
package webpage

import app.afterreading.AfterReadingLauncher
import app.display.Logger2
import app.trailing.ItemId
import appbar.BackItemId
import appbar.MainItemId
import appbar.StoreItemId

internal suspend fun actionEffectEmitter(
    effect: ItemId,
    viewModel: WebPageViewModel,
) {
    effect.toString().also { s -> Logger2.logEffect() }

    val webPageEffect = when (effect) {
        MainItemId -> WebPageShowMenu
        BackItemId -> {
            AfterReadingLauncher.bundle
            // A null startUrl is replaced by an empty string before the check, so the check still
            // runs.
            val effectResult =
                AfterReadingLauncher.isAfterReadingUrl(viewModel.state.value.contextState.startUrl ?: "")
            if (effectResult) {
                WebPageOpenDownloadShelf
            } else {
                WebPageOpenShelf
            }
        }

        StoreItemId -> WebPageShowStore
        else -> null
    }

    webPageEffect?.let { viewModel.eventChannel.emit(it) }
}
