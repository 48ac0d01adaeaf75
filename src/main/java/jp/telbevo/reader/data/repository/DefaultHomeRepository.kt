/*
 * Wraps the home data source's submenu badge flow as a StateFlow. Badge updates run on the IO
 * dispatcher through SetFirstSubMenuBadgeAction, which is given this repository and the new value.
 */
package jp.telbevo.reader.data.repository

import data.actions.SetFirstSubMenuBadgeAction
import repository.HomeRepositoryContract
import jp.telbevo.reader.data.local.HomeLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Single

@Suppress("UNCHECKED_CAST")
@Single(binds = [HomeRepositoryContract::class])
class DefaultHomeRepository(
    @JvmField val localDataSource: HomeLocalDataSource
) : HomeRepositoryContract {

    private val repositoryScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Eagerly starts collecting when the singleton is built, so the preference listener stays
     * registered for the repository's whole life. The value reads false until the first emission
     * arrives.
     */
    override val isFirstSubMenuBadge: StateFlow<Boolean> =
        localDataSource.observeFirstSubMenuBadge.stateIn(
            scope = repositoryScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    override suspend fun setFirstSubMenuBadge(value: Boolean) =
        withContext(Dispatchers.IO, SetFirstSubMenuBadgeAction(this, value, null) as suspend CoroutineScope.() -> Unit)
}
