/*
 * Provides the top app bar state for its screen, choosing the title from screenType. A selection
 * of the EmptyStateMarker bar item becomes a one-off ClickAction event, which the screen collects
 * from stateFlow.
 */
package freereadseemore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.workdb.CollectionsUtil
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class FreeReadBookSeeMoreViewModel(
    val screenType: Int,
    val topAppBarDelegate: TopAppBarStateDelegate,
) : ViewModel(), TopAppBarController {
    /**
     * A default MutableSharedFlow has no replay and no buffer, so an event emitted with no active
     * collector is lost, and emit suspends until collectors take it.
     */
    val eventFlow = MutableSharedFlow<Event>()
    val stateFlow = eventFlow.asSharedFlow()

    override fun refreshTopAppBar() {
        val titleResId = when (screenType) {
            14 -> 2131820986
            15 -> 2131820987
            16 -> 2131820988
            17 -> 2131820989
            else -> 2131820985
        }
        topAppBarDelegate.updateTopAppBar(
            emptyList(),
            titleResId,
            CollectionsUtil.itemOptionsOf(EmptyStateMarker)
        )
    }

    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch {
            // Selections of any other item ID are ignored.
            if (itemId == EmptyStateMarker) {
                eventFlow.emit(Event.ClickAction)
            }
        }
    }

    sealed class Event {
        object ClickAction : Event()
    }
}
