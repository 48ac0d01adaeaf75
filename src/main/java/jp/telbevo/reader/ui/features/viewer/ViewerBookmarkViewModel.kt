/*
 * Owns the bookmark list and turns the screen's calls into ViewerBookmarkEvent values on one
 * shared flow, which the activity collects and acts on. Bookmarks are read once, lazily, through
 * the function the view model is given. MultiActionReceiverHolder supplies that function from the
 * classic reader database.
 */
package jp.telbevo.reader.ui.features.viewer

import android.content.Context
import android.graphics.Typeface
import app.afterreading.ViewerBook
import app.bookmark2.PageLoader
import app.error.BookmarkException
import app.storage.ReaderDatabase
import app.display.Logger2
import jp.telbevo.reader.model.BookmarkModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the bookmark list screen asks its activity to do. */
sealed interface ViewerBookmarkEvent {
    object Close : ViewerBookmarkEvent
    data class OpenBookmarkerComment(val bookmarkId: Int, val callerScreenId: Int) : ViewerBookmarkEvent
    /** Back to the viewer at [pages]: [currentPlace] is the classic list's message for a chosen bookmark (1001). */
    data class NavigateToCurrentLocation(val pages: BookmarkModel, val currentPlace: Int) : ViewerBookmarkEvent
}

/** Hands the bookmark screen its bookmark reader: the classic list's ReaderDatabase.getBookmarksForViewer. */
object MultiActionReceiverHolder {
    /**
     * JvmStatic lets Java callers reach get() as a static method. The cast is unchecked, so
     * element types are not verified here, and a null result becomes an empty list.
     */
    @JvmStatic
    fun get(): (String?, String?, ViewerBook?) -> List<BookmarkModel> = { titleId, volNo, book ->
        @Suppress("UNCHECKED_CAST")
        (ReaderDatabase.getBookmarksForViewer(titleId, volNo, book) as List<BookmarkModel>?) ?: emptyList()
    }
}

/**
 * The bookmark list of the book the loader shows, read as the classic list reads it
 * (ReaderDatabase.getBookmarksForViewer), and the events of its rows.
 */
class ViewerBookmarkViewModel(
    private val loader: PageLoader,
    private val readBookmarks: (String?, String?, ViewerBook?) -> List<BookmarkModel>,
    private val commentOpenable: Boolean
) {
    /**
     * There is no replay, so events emitted while nothing collects are lost. tryEmit succeeds
     * while the buffer has room, but with 8 events waiting on a slow collector a ninth is dropped,
     * and callers ignore tryEmit's result.
     */
    private val eventFlow = MutableSharedFlow<ViewerBookmarkEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<ViewerBookmarkEvent> = eventFlow

    /** The book's bookmarks; empty when the book has none or they cannot be read. */
    val bookmarks: List<BookmarkModel> by lazy(LazyThreadSafetyMode.NONE) {
        // Computed once with no locking, so the first read must come from a single thread. When
        // contents is missing, all three arguments are null.
        val contents = loader.contents
        try {
            readBookmarks(contents?.titleID, contents?.volNo, contents)
        } catch (e: BookmarkException) {
            Logger2.error(e)
            emptyList()
        }
    }

    /** The bookmark the viewer was opened at, drawn reversed in the list. */
    fun isCurrent(bookmark: BookmarkModel): Boolean =
        loader.bookmarkModel?.bookmarkID != null && loader.bookmarkModel?.bookmarkID == bookmark.bookmarkID

    fun close() {
        eventFlow.tryEmit(ViewerBookmarkEvent.Close)
    }

    fun select(bookmark: BookmarkModel) {
        eventFlow.tryEmit(ViewerBookmarkEvent.NavigateToCurrentLocation(bookmark, BOOKMARK_CHOSEN))
    }

    fun openComment(bookmark: BookmarkModel) {
        val id = bookmark.bookmarkID ?: return
        if (commentOpenable) {
            eventFlow.tryEmit(ViewerBookmarkEvent.OpenBookmarkerComment(id, REQUEST_COMMENT))
        }
    }

    companion object {
        /** The classic list's message for a chosen bookmark (ActionMessageHandler kind 7). */
        const val BOOKMARK_CHOSEN = 1001
        const val REQUEST_COMMENT = 1
    }
}

/** The list's page-index face: bold for the reversed (current) row. */
fun bookmarkerListIndexTypeface(context: Context, reverse: Boolean): Typeface =
    Typeface.create(Typeface.DEFAULT, if (reverse) Typeface.BOLD else Typeface.NORMAL)
