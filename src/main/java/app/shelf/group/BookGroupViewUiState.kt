/*
 * As data classes, each state change is a copy and equal snapshots compare equal; selectedBookIds
 * is a set, so an id counts as selected at most once.
 */
package app.shelf.group

import jp.telbevo.reader.model.BookTitleModelSmall

/** What the group shelf's top app bar is built from. */
data class BookGroupViewUiState(
    val isEditMode: Boolean,
    val isSyncing: Boolean,
    val isAcquiring: Boolean,
    val isSyncFeatureEnabled: Boolean,
    val books: List<BookTitleModelSmall>,
    val selectedBookIds: Set<String>,
    val downloadMenuState: DownloadMenuUiState,
)

/** Which download item the bar offers, if any. */
enum class DownloadMenuUiState {
    DISABLED,
    SHOW_DOWNLOAD_ALL,
    SHOW_DOWNLOAD_STOP,
}
