/*
 * Holds the user shelf's screen state as an immutable value. The fragment reads isEditMode to
 * enter or leave grid edit mode and writes canArrange back through copy.
 */
package shelf.ui

/**
 * ユーザー本棚の UI 状態
 */
data class UserShelfUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isLoggedIn: Boolean,
    val isEditMode: Boolean,
    val canArrange: Boolean,
    val selectedBookIds: Set<String>
) {

    override fun toString(): String {
        return "UserShelfUiState(isLoading=true, isSyncing=$isSyncing, isAcquiring=$isAcquiring, isSyncFeatureEnabled=$isSyncFeatureEnabled, isLoggedIn=$isLoggedIn, isEditMode=$isEditMode, canArrange=$canArrange, selectedBookIds=$selectedBookIds)"
    }
}
