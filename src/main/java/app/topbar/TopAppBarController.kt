/*
 * ShelfViewModel, ShelfEditViewModel, RecentBookListViewModel and DeleteAction implement it, and
 * each rebuilds its whole bar on refresh.
 */
package app.topbar

import app.trailing.ItemId

/**
 * A screen's view model as its top app bar sees it: it puts its bar state on request, and handles
 * a tap on one of the bar's items.
 */
interface TopAppBarController {
    fun refreshTopAppBar()

    fun onItemSelected(itemId: ItemId)
}
