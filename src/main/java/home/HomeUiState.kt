/*
 * Holds one immutable snapshot of status flags, a list of books and an optional error message.
 */
package home

/**
 * Only isLoading (true) and error (null) have defaults, so callers must pass the other five
 * fields.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isLoggedIn: Boolean,
    val books: List<Any>,
    val error: String? = null
)
