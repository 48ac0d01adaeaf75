/*
 * Screen state snapshot; all fields except isLoading, defaulting to true, must be passed.
 */
package downloadedbooks

data class DownloadedBooksUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isEditMode: Boolean,
    val canArrange: Boolean,
    val books: List<Any>,
    val selectedBookIds: Set<String>,
)
