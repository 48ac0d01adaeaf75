/*
 * Coroutine body launched by HomeRouterAction: marks the shared state as loading, suspends on the
 * repository's license list, then stores the list and clears loading in a single update.
 */
package app.license

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class LicenseListLoader(
    val viewModel: HomeRouterAction,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._uiState.update { it.copy(isLoading = true) }
        val list = viewModel.repository.getLicenseList()
        viewModel._uiState.update { it.copy(licenses = list, isLoading = false) }
    }
}
