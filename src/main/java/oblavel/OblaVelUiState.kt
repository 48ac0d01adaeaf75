package oblavel

/**
 * Loading starts true and error starts null unless given.
 */
data class OblaVelUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isLoggedIn: Boolean,
    val books: List<Any>,
    val error: String? = null
)
