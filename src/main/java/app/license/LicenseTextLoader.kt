/*
 * Fetches one license's text from the ViewModel's repository, then writes a Pair of label and text
 * into the holder, the title-and-text shape LicenseScreenContent reads.
 */
package app.license

import licenses.LabeledItem
import app.runtime.StateHolder
import kotlinx.coroutines.CoroutineScope

class LicenseTextLoader(
    val viewModel: HomeRouterAction,
    val license: LabeledItem,
    val uiState: StateHolder,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val text = viewModel.repository.loadLicenseText(license)
        uiState.value = Pair(
            license.label,
            text,
        )
    }
}
