/*
 * Immutable value holding edit, arrange, sync and acquire flags plus the selected book IDs.
 */
package freereadhistory

data class UiState(
    val isEditMode: Boolean,
    val canArrange: Boolean,
    val selectedBookIds: Set<String>,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
) {
    /**
     * Replaces the generated toString so output is labeled FreeReadBookHistoryUiState rather than
     * UiState.
     */
    override fun toString(): String =
        "FreeReadBookHistoryUiState(isEditMode=$isEditMode, canArrange=$canArrange, selectedBookIds=$selectedBookIds, isSyncing=$isSyncing, isAcquiring=$isAcquiring)"
}
