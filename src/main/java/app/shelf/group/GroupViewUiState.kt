/*
 * Holds the group screen's state: edit mode, sync flags, books, selection and download menu.
 */
package app.shelf.group

data class GroupViewUiState(
    val isEditMode: Boolean,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val books: List<Any>,
    val selectedBookIds: Set<Any>,
    val downloadMenuState: DownloadMode
)
