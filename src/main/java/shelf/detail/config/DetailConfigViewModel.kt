/*
 * Keeps the detail config screen's mode and loading state and turns it into a top app bar
 * description, which it hands to ComposeActivityBinding. publishTopAppBar reads the current state
 * and builds the bar, and refreshTopAppBar calls it when the screen becomes active. Taps on bar
 * items arrive through onItemSelected, which turns them into one-shot events on events for the
 * fragment to handle. Nothing here observes uiStateFlow, so after the state changes the bar
 * changes only once publishTopAppBar runs again.
 */
package shelf.detail.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appbar.ComposeActivityBinding
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.display.AppLogger
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.Identifiable
import app.trailing.ItemId
import topbar.NoBadge
import topbar.TopBarItem
import app.trailing.ImageUpdateListener2
import trailing.TrailingMarker
import app.trailing.TrailingText
import app.workdb.CollectionsUtil

class DetailConfigViewModel(
    private val topAppBarStateHolder: ComposeActivityBinding,
) : ViewModel(),
    TopAppBarController {
    /**
     * Public and mutable so callers can switch mode or loading; uiState is the read-only view that
     * publishTopAppBar reads.
     */
    val uiStateFlow = MutableStateFlow(DetailConfigUiState(screenMode = ViewingMode, isLoading = false))

    private val uiState: StateFlow<DetailConfigUiState> =
        uiStateFlow.asStateFlow()

    /**
     * Created with no replay and no buffer, so emit suspends until current collectors take the
     * event, and an event emitted while nothing collects is lost.
     */
    private val eventFlow = MutableSharedFlow<DetailConfigUiEvent>()
    val events: SharedFlow<DetailConfigUiEvent> = eventFlow.asSharedFlow()

    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        publishTopAppBar()
    }

    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch {
            val event =
                when (itemId) {
                    // EmptyStateMarker, the id placed in the bar's options, maps to ShadowPoint;
                    // TrailingMarker, the text button's id, maps to GuideDialogClickListener; any
                    // other id emits nothing.
                    EmptyStateMarker -> ShadowPoint
                    TrailingMarker -> GuideDialogClickListener
                    else -> null
                }
            event?.let { eventFlow.emit(it) }
        }
    }

    /** Builds the top app bar for the current screen mode and hands it to the holder. */
    fun publishTopAppBar() {
        val titleRes =
            when (uiState.value.screenMode) {
                is ViewingMode -> 2131821159
                is EditingMode -> 2131821609
            }
        // the text button is only shown in editing mode while not loading
        val trailingItems =
            buildList<Identifiable> {
                if (uiState.value.screenMode is EditingMode && !uiState.value.isLoading) {
                    add(TrailingText(TrailingMarker, 2131821667, 2131821668))
                }
            }
        val items =
            trailingItems.map {
                TopBarItem(
                    item = it,
                    enabled = true,
                    badgeState = NoBadge,
                )
            }
        ImageUpdateListener2(
            titleRes = titleRes,
            options = CollectionsUtil.itemOptionsOf(EmptyStateMarker),
            items = items,
        ).apply {
            topAppBarStateHolder.update(this)
        }
    }
}
