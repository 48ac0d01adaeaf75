/*
 * Supplies the top app bar for the instruction screen and turns a selected bar item into a
 * one-shot page event that the fragment collects from eventFlow.
 */
package app.onboarding.freebookinstruction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class FreeBookInstructionViewModel(
    val topAppBarStateDelegate: TopAppBarStateDelegate,
) : ViewModel(),
    TopAppBarController {
    /**
     * A default SharedFlow has no replay, so an event emitted while nothing collects is dropped
     * rather than kept for later.
     */
    val _events = MutableSharedFlow<PageSource>()
    val eventFlow = _events.asSharedFlow()

    override fun refreshTopAppBar() {
        val options = CollectionsUtil.itemOptionsOf(EmptyStateMarker)
        topAppBarStateDelegate.updateTopAppBar(
            emptyList(),
            R.string.campaign_quick_trial_desc,
            options,
        )
    }

    override fun onItemSelected(itemId: ItemId) {
        // emit is a suspend call, so it needs this coroutine.
        viewModelScope.launch {
            val pageSource =
                when (itemId) {
                    EmptyStateMarker -> HelpPage
                    else -> null
                }

            pageSource?.let { _events.emit(it) }
        }
    }
}
