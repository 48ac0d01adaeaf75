/*
 * Drives the guide's top app bar. refreshTopAppBar gives the delegate an empty list, a fixed value
 * and a single option, EmptyStateMarker. Selecting that option emits PageSource on a shared flow,
 * which the screen collects.
 */
package app.onboarding2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.workdb.CollectionsUtil
import app.topbar.TopAppBarController
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

// オンボーディング画面のViewModel
class BeginnerGuideViewModel(private val appBarDelegate: TopAppBarStateDelegate) : ViewModel(), TopAppBarController {

    override fun refreshTopAppBar() {
        appBarDelegate.updateTopAppBar(
            emptyList(),
            2131821144,
            CollectionsUtil.itemOptionsOf(EmptyStateMarker)
        )
    }

    /**
     * There is no replay or buffer, so an event emitted while nothing collects is dropped, not
     * queued.
     */
    private val eventChannel = MutableSharedFlow<PageSource>()
    val uiState = eventChannel.asSharedFlow()

    override fun onItemSelected(itemId: ItemId) {
        // emit suspends, so it runs in a coroutine tied to the view model's lifetime.
        viewModelScope.launch {
            val event = when (itemId) {
                // Any other item maps to null, and nothing is emitted.
                EmptyStateMarker -> PageSource
                else -> null
            }
            event?.let { eventChannel.emit(it) }
        }
    }
}
