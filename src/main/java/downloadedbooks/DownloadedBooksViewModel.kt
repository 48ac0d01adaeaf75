/*
 * Keeps the state of the downloaded books page and turns it into the contents of the top app bar.
 * The repositories' sync and acquisition flags and the edit-mode delegate's edit flag and
 * selection each feed their own updater, launched in viewModelScope. Every uiState value is also
 * passed to EventHandler. applyTopAppBarState builds the title, the items and their enabled flags
 * from one state value, and refreshTopAppBar reapplies the current value. Taps on bar items go to
 * one of two suspending handlers, chosen by the edit flag held in uiState.
 */
package downloadedbooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsLogger
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import app.display.AppLogger
import repository.ContentsAcquisitionContract
import repository.SyncRepository
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import menu.MenuItems
import topbar.NoBadge
import topbar.TopBarItem
import app.workdb.CollectionsUtil
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

class DownloadedBooksViewModel(
  private val topAppBarStateDelegate: TopAppBarStateDelegate,
  analyticsLogger: AnalyticsLogger,
  syncRepository: SyncRepository,
  contentsAcquisitionRepository: ContentsAcquisitionContract,
  koin: Koin,
) : ViewModel(), TopAppBarController, ViewModelBinding {

  /**
   * No replay or buffer, so an event emitted while nothing collects is dropped, and emit waits for
   * slow collectors.
   */
  val eventFlow = MutableSharedFlow<DownloadedBooksEvent>()

  val events = eventFlow.asSharedFlow()

  /**
   * Starts with every flag false and no items or selections until the collectors below update it.
   */
  @JvmField val uiState = MutableStateFlow(DownloadedBooksUiState(false, false, false, false, false, emptyList(), emptySet()))

  private val stateFlow = uiState.asStateFlow()

  /**
   * Declared above the init block because Kotlin runs property initializers and init blocks in
   * declaration order. The init block reads this delegate's flows, and would find it unset if this
   * line moved below it.
   */
  val editModeDelegate = koin.get<EditModeDelegate> { parametersOf(viewModelScope) }

  init {
    // A StateFlow hands its current value to a new collector, so the handler also sees the initial
    // state; collection lasts as long as viewModelScope.
    uiState.onEach { EventHandler(this@DownloadedBooksViewModel, null).invoke(it, null) }.launchIn(viewModelScope)

    // Each repository flag goes to its own updater, so a sync change and an acquisition change are
    // handled separately.
    syncRepository.isSyncing.onEach { BooleanStateUpdater(this@DownloadedBooksViewModel, null).invoke(it, null) }.launchIn(viewModelScope)
    contentsAcquisitionRepository.isAcquiring().onEach { FlagStateUpdater(this@DownloadedBooksViewModel, null).invoke(it, null) }.launchIn(viewModelScope)
    // distinctUntilChanged drops a combined value equal to the previous one, so repeated edit-mode
    // or selection emissions reach the updater only once.
    combine(
      editModeDelegate.isEditMode,
      editModeDelegate.selectedBookIds,
      ::Pair,
    )
      .distinctUntilChanged()
      .onEach { TrialStateUpdater(this@DownloadedBooksViewModel, null).invoke(it, null) }
      .launchIn(viewModelScope)
  }

  /**
   * This is the delegate's flow itself, so it can change before uiState.isEditMode catches up
   * through the combine in init.
   */
  override val isEditMode: StateFlow<Boolean> = editModeDelegate.isEditMode
  val selectedBookIds = editModeDelegate.selectedBookIds

  override fun refreshTopAppBar() {
    AppLogger.log("画面アクティブ化：TopAppBarを更新")
    // Re-applies the latest state at once instead of waiting for the next emission.
    applyTopAppBarState(uiState.value)
  }

  /**
   * Only forwards to the delegate. The edit flag in uiState changes later, when the combined flow
   * in init passes on the delegate's new value.
   */
  override fun onEnterEditMode() {
    editModeDelegate.onEnterEditMode()
  }

  override fun onExitEditMode() {
    editModeDelegate.onExitEditMode()
  }

  override fun onItemSelected(itemId: ItemId) {
    // Routing reads the edit flag held in state, not editModeDelegate.isEditMode directly.
    val isEditMode = uiState.value.isEditMode
    // Each branch starts a new coroutine, so onItemSelected returns before the handler finishes
    // and two quick taps can overlap.
    if (isEditMode) {
      viewModelScope.launch { handleEditMode(itemId, viewModel = this@DownloadedBooksViewModel) }
      // Without this return, DownloadedBooksToolbar would also run for the same tap.
      return
    }
    viewModelScope.launch { DownloadedBooksToolbar(itemId, viewModel = this@DownloadedBooksViewModel) }
  }

  /**
   * toolbar items を TopAppBarに反映
   */
  fun applyTopAppBarState(state: DownloadedBooksUiState) {
    // title string resources for edit mode and the default mode
    val title = if (state.isEditMode) 2131821154 else 2131821148
    val menuItems = if (state.isEditMode) MenuItems.editModeItems().asList() else MenuItems.defaultItems().asList()
    // The navigation option is the same in both modes; only the title and the items depend on
    // isEditMode.
    val topAppBarOptions = CollectionsUtil.itemOptionsOf(EmptyStateMarker)

    // Share and delete need at least one selected book; the edit-mode item follows canArrange;
    // every other item stays enabled.
    val topbarItems = menuItems.map { item ->
      val enabled = when (item.id) {
        // Example: in edit mode with selectedBookIds of {"b1"}, Share and Delete come out enabled.
        // Once the set is empty, the next call builds them disabled.
        ItemId.ShareItem, ItemId.DeleteItem -> state.selectedBookIds.isNotEmpty()
        ItemId.EditModeItem -> state.canArrange
        else -> true
      }
      TopBarItem(item, enabled, NoBadge)
    }
    val isSyncing = state.isSyncing
    val isAcquiring = state.isAcquiring
    // All five values come from the one state argument, so a call with an older state redraws the
    // bar as it was then.
    topAppBarStateDelegate.updateTopAppBar(topbarItems, title, topAppBarOptions, isSyncing, isAcquiring)
  }

}
