/*
 * Holds the shelf screen's loading, sync, login and edit flags and its selected book ids as one
 * immutable value.
 */
package bookshelf

data class DefaultShelfUiState(
    val isLoading: Boolean,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isLoggedIn: Boolean,
    val isEditMode: Boolean,
    val canArrange: Boolean,
    val selectedBookIds: Set<String>,
    val canMoveBooks: Boolean,
)
