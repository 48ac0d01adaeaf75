/*
 * Holds the license screen's state as a LicenseUiState flow that starts empty and not loading,
 * exposes it read-only, and on creation launches LicenseListLoader in viewModelScope to fill it.
 */
package app.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import repository.LicenseRepositoryContract
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeRouterAction(
    val repository: LicenseRepositoryContract,
) : ViewModel() {

    val _uiState = MutableStateFlow(LicenseUiState(emptyList(), false))
    val uiState: StateFlow<LicenseUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch(block = LicenseListLoader(this))
    }
}
