/*
 * Handles a dialog button press: runs changeFormat for the book on the IO dispatcher, then, back
 * on the activity's lifecycleScope and only when it returns true, refreshes the book's shelf
 * status and calls clickToDownload with the tapped view's thumbnail target.
 */
package app.storage

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.shelf.BSFragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookDownloadClickListener(
    val activity: BSFragmentActivity,
    val book: BookTitleModel,
    val view: View,
    val position: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch {
            // lifecycleScope cancels this work if the activity is destroyed first, so neither
            // shelf call then runs.
            val formatValue = withContext(Dispatchers.IO) {
                changeFormat(book)
            }
            if (formatValue) {
                activity.updateBookStatusShelfs(book.contentsID)
                activity.clickToDownload(book, position, activity.getDownloadPlaceToThumbView(view))
            }
        }
    }
}
