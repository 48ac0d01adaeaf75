/*
 * Drives the edit-home top app bar. refreshTopAppBar pushes a title and one option into the shared
 * binding, and choosing that option emits PageSource on events.
 */
package edithome.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appbar.ComposeActivityBinding
import app.display.AppLogger
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ImageUpdateListener2
import app.trailing.ItemId
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class EditHomeViewModel(private val topAppBarStateHolder: ComposeActivityBinding) :
    ViewModel(),
    TopAppBarController {

    /**
     * The flow has no replay and no buffer, so an emission made while nothing collects events is
     * dropped.
     */
    private val eventChannel = MutableSharedFlow<PageSource>()
    internal val events = eventChannel.asSharedFlow()

    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        // The list is empty with capacity zero, so the bar gets only the EmptyStateMarker option.
        val updateState = ImageUpdateListener2(
            titleRes = R.string.lang_edithome,
            options = CollectionsUtil.itemOptionsOf(EmptyStateMarker),
            items = ArrayList(emptyList<Any>().size),
        )
        topAppBarStateHolder.update(updateState)
    }

    override fun onItemSelected(itemId: ItemId) {
        // emit suspends, so it runs in viewModelScope and is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            when (itemId) {
                // Any other item id falls through and does nothing.
                EmptyStateMarker -> eventChannel.emit(PageSource)
            }
        }
    }
}
