/*
 * Drives the top app bar for the unpurchased-sequel list. refreshTopAppBar sends the delegate an
 * empty first list, a fixed title and one option built from EmptyStateMarker. onItemSelected turns
 * a selection of that option into PageSource.ItemClicked on eventStream, which the fragment
 * collects.
 */
package unpurchasedsequel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.display.AppLogger
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.workdb.CollectionsUtil

import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TopAppBarViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
) : ViewModel(), TopAppBarController {
    /**
     * Default settings give no replay and no extra buffer, so with no subscriber an emitted event
     * is lost, and with subscribers emit suspends until each has received it.
     */
    private val eventChannel: MutableSharedFlow<PageSource> = MutableSharedFlow()
    val eventStream: SharedFlow<PageSource> = eventChannel.asSharedFlow()
    
    override fun refreshTopAppBar() {
        AppLogger.log("画面アクティブ化：TopAppBarを更新")
        topAppBarStateDelegate.updateTopAppBar(
            emptyList(),
            R.string.list_title_unpurchased_sequel_book_only_for_dist,
            CollectionsUtil.itemOptionsOf(EmptyStateMarker)
        )
    }
    
    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch {
            // Any item id other than EmptyStateMarker maps to null, so nothing is emitted.
            val event = if (itemId == EmptyStateMarker) PageSource.ItemClicked else null
            if (event != null) {
                eventChannel.emit(event)
            }
        }
    }
}
