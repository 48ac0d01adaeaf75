/*
 * Turns the history data source's badge flows into StateFlows and runs badge clearing on the IO
 * dispatcher through action objects given this repository. Both states read false until the first
 * stored value arrives.
 */
package jp.telbevo.reader.data.repository

import data.actions.ClearKebabMenuBadgeAction
import data.actions.ClearNewVolumeBadgesAction
import repository.HistoryRepositoryContract
import jp.telbevo.reader.data.local.HistoryLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Single

@Suppress("UNCHECKED_CAST")
@Single(binds = [HistoryRepositoryContract::class])
class DefaultHistoryRepository(
    @JvmField val localDataSource: HistoryLocalDataSource
) : HistoryRepositoryContract {

    /**
     * SupervisorJob keeps a failure in one sharing coroutine from cancelling the other.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * WhileSubscribed with no timeout stops the preference listener as soon as the last subscriber
     * leaves and restarts it on the next one, keeping the last value in between.
     */
    override val shouldShowNewVolumeItemBadge: StateFlow<Boolean> =
        localDataSource.observeNewVolumeItemBadge.stateIn(
            scope = repositoryScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = false
        )

    override val shouldShowKebabMenuBadge: StateFlow<Boolean> =
        localDataSource.observeKebabMenuBadge.stateIn(
            scope = repositoryScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = false
        )

    override suspend fun clearAllNewVolumeBadges() =
        withContext(Dispatchers.IO, ClearNewVolumeBadgesAction(this, null) as suspend CoroutineScope.() -> Unit)

    override suspend fun clearKebabMenuBadge() =
        withContext(Dispatchers.IO, ClearKebabMenuBadgeAction(this, null) as suspend CoroutineScope.() -> Unit)
}
