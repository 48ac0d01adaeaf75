package app.shelfselect

import androidx.lifecycle.ViewModel
import app.topbar.TopAppBarController
import app.trailing.ItemId
import domain.DownloadRepositoryContractAlt
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import repository.ContentsAcquisitionContract
import repository.SyncRepository

/** The shelf select screen's view model (Koin builds it, FactoryLambda 29): its top app bar shows the sync/acquisition progress. */
class DeleteAction(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    private val repository: SyncRepository,
    private val accountRepository: ContentsAcquisitionContract,
    private val coreViewer: DownloadRepositoryContractAlt,
) : ViewModel(), TopAppBarController {

    override fun refreshTopAppBar() {
        topAppBarStateDelegate.updateTopAppBar(emptyList(), isLoading = repository.isSyncing.value || accountRepository.isAcquiring().value)
    }

    override fun onItemSelected(itemId: ItemId) {}
}
