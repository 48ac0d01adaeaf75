/*
 * Backs the sub-menu's top app bar. refreshTopAppBar publishes one EmptyStateMarker item through
 * the delegate, and selecting that item emits PageSource on eventFlow for the screen to collect.
 */
package shelf.submenu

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

class ShelfSubMenuViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate
) : ViewModel(), TopAppBarController {
    sealed class Event

    /** The bar's leading item was tapped. */
    object PageSource : Event()

    /**
     * There is no replay or buffer, so an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<Event>()
    val eventFlow = _events.asSharedFlow()

    override fun refreshTopAppBar() {
        val items = CollectionsUtil.itemOptionsOf(EmptyStateMarker)
        topAppBarStateDelegate.updateTopAppBar(emptyList(), 2131821163, items)
    }

    override fun onItemSelected(itemId: ItemId) {
        // emit suspends, hence the coroutine; any other item id maps to null and emits nothing.
        viewModelScope.launch {
            when (itemId) {
                EmptyStateMarker -> PageSource
                else -> null
            }?.also { _events.emit(it) }
        }
    }
}
