/*
 * Immutable snapshot of shelf screen state, read by the fragment and the action helpers.
 */
package app.shelf2

data class SearchShelfUiState(
    val screenMode: SearchScreenMode,
    val canEdit: Boolean,
    val selectedBookIds: Set<String>,
    val canMoveBooks: Boolean,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
)
