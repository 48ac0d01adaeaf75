/*
 * Routes shelf navigation requests for downloaded books, search and bookmarks to the main shelf
 * activity. Downloads and bookmarks log an analytics event before navigating; search logs nothing.
 */
package app.shelf.actions

import analytics.AnalyticsLogger
import app.push2.TrackingEvent
import downloadevent.DownloadEntryPoint
import downloadevent.DownloadedBooksEvent
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import shelfevent.BookmarkShelfEvent

/**
 * 本棚の検索・ブックマーク・ダウンロード遷移アクション。
 */
class ShelfNavigationActions(
    val activity: BSFragmentComposeActivity,
    val analyticsLogger: AnalyticsLogger,
) : TrackingEvent {
    fun openDownloadedBooks() {
        // The entry point is always OPTION_MENU for calls made from here.
        analyticsLogger.logEvent(DownloadedBooksEvent(DownloadEntryPoint.OPTION_MENU))
        activity.openDownloadedBooksFragment()
    }

    fun openSearch() {
        activity.goToSearchFragment()
    }

    fun openBookmarks() {
        analyticsLogger.logEvent(BookmarkShelfEvent)
        activity.goToBookmarkShelfFragment()
    }
}
