/*
 * Builds the intent that opens the after-reading screen for a finished book, and holds the URL
 * list that marks the after-reading pages. createLaunchIntent fetches the title's volume list
 * synchronously before it returns. From that list it copies the current volume's abstract onto the
 * shared bookModel and attaches the next promoted volume. A failed fetch is swallowed, so the
 * caller still gets an intent carrying the book's identifiers. The companion's bundle and URLs
 * load once, when the companion is first initialised.
 */
package app.afterreading

import android.content.Context
import android.content.Intent
import android.os.Looper
import app.storage.ActionMessageHandler
import app.storage.ReaderModel
import app.storage.BookApi
import app.startup.ShelfOrigin
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity
import java.util.ResourceBundle

class AfterReadingLauncher(
    val bookModel: BookTitleModel,
    val context: Context
) {
    var activity: BSFragmentActivity? = null
    var thread: Thread? = null
    val sortOrder = "1"
    val filterFlag = "0"
    /**
     * Bound to the main looper, so any message this handler receives is processed on the UI
     * thread.
     */
    val handler = ActionMessageHandler(this, Looper.getMainLooper(), 5)

    companion object {
        @JvmField
        val bundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")
        @JvmField
        val urls = listOf(
            bundle.getString("bibWikiUrl"),
            bundle.getString("bibGoogleUrl"),
            bundle.getString("AfterReadingURL"),
            bundle.getString("bibCloseUrl"),
            bundle.getString("contactURL")
        )

        /** True when the URL holds one of the paths above, the pages shown without an app bar. */
        @JvmStatic
        fun isAfterReadingUrl(url: String): Boolean = urls.any { url.contains(it) }
    }

    fun createLaunchIntent(): Intent {
        val b = bookModel
        val intent = Intent(context.applicationContext, AfterReadingComposeActivity::class.java)
        intent.addFlags(131072)
        intent.action = "afterreadingviewerfront"
        val apiRequest = ReaderModel()
        apiRequest.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
        try {
            // This is a blocking request made inline, so the intent is not ready until the volume
            // list returns or the request throws.
            val result = BookApi.fetchTitleVolumes(apiRequest, b.titleID, 0, sortOrder, filterFlag)
            val bookTitles = result.bookTitles
            if (bookTitles != null) {
                // For example, volNo "7" gives 8 and then "008", and a non-numeric volNo counts as
                // 0 and gives "001"; the match below is exact string equality.
                val nextVolNo = java.lang.String.format("%03d", (b.volNo.toIntOrNull() ?: 0) + 1)
                for (model in bookTitles) {
                    // Only entries with promoFlg equal to 1 are considered, either as the current
                    // volume or as the next one.
                    if (model != null && 1 == model.promoFlg) {
                        val volNo = model.volNo
                        // The current volume's abstract is written onto bookModel itself, so the
                        // caller's model is changed as well as the intent extra.
                        if (b.volNo == volNo) {
                            b.abst = model.abst
                            continue
                        }
                        // The loop stops at the first next-volume match, so a current-volume entry
                        // listed after it never has its abstract copied.
                        if (nextVolNo == volNo) {
                            intent.putExtra("Next_Model", model)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // These extras sit outside the try, so they are present whether or not the fetch
        // succeeded.
        intent.putExtra("Book_Model", b)
        intent.putExtra("Book_TitleId", b.titleID)
        intent.putExtra("Book_VolumeNo", b.volNo)
        intent.putExtra("Contents_Id", b.contentsID)
        intent.putExtra("Extra_Analytics_Finish_Reading", 3)
        intent.putExtra("From_Viewer", ShelfOrigin.FREE_READING_FROM_VIEWER)
        return intent
    }

    /**
     * True when the store no longer serves this BinB book in BinB form: its product detail's
     * supported flag is no longer "0". Runs a server request, so it is called off the UI thread.
     */
    fun checkBinBContents(): Boolean {
        val detail = BookApi.fetchProductDetail(BookApi.getSession(), bookModel.titleID, bookModel.volNo, false)
        return detail != null && detail.supported != "0"
    }
}
