package app.shelf.sampleshelf

/** Sample shelf user interface state. */
data class SampleShelfUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val isLoggedIn: Boolean,
    val isEditMode: Boolean,
    val canArrange: Boolean,
    val selectedBookIds: Set<String>,
)
