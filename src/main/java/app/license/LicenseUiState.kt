/*
 * Immutable screen state: the loaded license items and whether loading is underway.
 */
package app.license

import licenses.LabeledItem

data class LicenseUiState(
    val licenses: List<LabeledItem>,
    val isLoading: Boolean,
)
