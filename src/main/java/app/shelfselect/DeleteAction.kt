/*
 * refreshTopAppBar always puts the same two enabled icon items, add first and edit second, and
 * passes a busy flag read once from the sync and acquisition repositories. Every tapped id is
 * re-emitted unchanged on events, which the screen reads through itemEvents.
 */
package app.shelfselect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.DrawableIconSource
import app.trailing.ItemId
import app.trailing.TrailingIcon
import domain.DownloadRepositoryContractAlt
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import repository.ContentsAcquisitionContract
import repository.SyncRepository
import topbar.NoBadge
import topbar.TopBarItem

/**
 * The shelf select screen's view model (Koin builds it, FactoryLambda 29): its top app bar holds the
 * screen's add (本棚追加) and edit (編集) buttons and shows the sync/acquisition progress; a pressed
 * button reaches the screen as its item id.
 */
class DeleteAction(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    private val repository: SyncRepository,
    private val accountRepository: ContentsAcquisitionContract,
    private val coreViewer: DownloadRepositoryContractAlt,
) : ViewModel(), TopAppBarController {

    /**
     * No buffer and no replay: emit suspends until every collector takes the id, and an id emitted
     * with no collector is lost.
     */
    private val events = MutableSharedFlow<ItemId>()
    val itemEvents: SharedFlow<ItemId> = events.asSharedFlow()

    override fun refreshTopAppBar() {
        val items = listOf(
            TrailingIcon(ItemId.RegistBook, R.string.SELF_STR057, R.string.SELF_STR057, DrawableIconSource(R.drawable.shelf_action_regist_book)),
            TrailingIcon(ItemId.EditModeItem, R.string.edit, R.string.edit, DrawableIconSource(R.drawable.ic_menu_edit_mode)),
        ).map { TopBarItem(it, true, NoBadge) }
        // A snapshot: syncing true and acquiring false gives isLoading true, and the bar keeps
        // that value until refreshTopAppBar runs again.
        topAppBarStateDelegate.updateTopAppBar(items, isLoading = repository.isSyncing.value || accountRepository.isAcquiring().value)
    }

    override fun onItemSelected(itemId: ItemId) {
        // No id is filtered here; the screen decides what each one means.
        viewModelScope.launch { events.emit(itemId) }
    }
}
