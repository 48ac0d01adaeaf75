package shelf

/**
 * The free-book list's top bar state (NoteAction): the sync and acquisition progress, whether sync
 * is offered at all, and whether the user is logged in to the right account.
 */
data class FreeBookListUiState(
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isUserLoggedIn: Boolean,
)
