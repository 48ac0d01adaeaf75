/*
 * Handles window insets by asking the bound shelf fragment to reapply its own padding, then
 * returns the same insets object so later handlers still see them. The index chosen at
 * construction decides which concrete fragment type the fragment is cast to and which padding
 * method runs on every insets pass.
 */
package bookshelf

import android.view.View
import android.view.WindowInsets
import downloadedbooks.DownloadedBooksPage
import freereadhistory.FreeReadHistoryFragment
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import jp.telbevo.reader.shelf.AbstractBSMainFragment
import app.shelf.sampleshelf.EditableSampleShelfFragment
import app.shelf2.SearchShelfFragment
import shelf.ui.UserShelfHostFragment

class InsetsListener(
    private val fragment: AbstractBSMainFragment,
    private val index: Int,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsets,
    ): WindowInsets =
        insets.also {
            // Each branch casts without a check, so the index must match the fragment's actual
            // class; any index above 6 or below 0 falls through to UserShelfHostFragment.
            when (index) {
                0 -> (fragment as DefaultShelfView).applyContentPadding()
                1 -> (fragment as EditableSampleShelfFragment).applyGridPadding()
                2 -> (fragment as DownloadedBooksPage).applyListPadding()
                3 -> (fragment as FreeReadHistoryFragment).updateListPadding()
                4 -> (fragment as GroupShelfFragment).applyGridPadding()
                5 -> (fragment as GroupViewSyncFragment).updateListPadding()
                6 -> (fragment as SearchShelfFragment).applyPadding()
                else -> (fragment as UserShelfHostFragment).applyGridPadding()
            }
        }
}
