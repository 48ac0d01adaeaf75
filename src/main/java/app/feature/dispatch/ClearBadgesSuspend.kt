/*
 * Suspending block that clears all new-volume badges through the view model's history repository,
 * ignoring the scope it receives.
 */
package app.feature.dispatch

import kotlinx.coroutines.CoroutineScope

internal class ClearBadgesSuspend(
    private val viewModel: ActivityViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.historyRepository
        repository.clearAllNewVolumeBadges()
    }
}
