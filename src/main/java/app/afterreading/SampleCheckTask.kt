/*
 * Reports, on an IO thread, whether the server's current file format for this book differs from
 * the one stored with the book model. Books on the sample shelf are compared through the sample
 * fields and other books through the full-content fields. An ID mismatch or any exception yields
 * false.
 */
package app.afterreading

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.ReaderModel
import app.storage.BookApi
import app.storage.BookDatabase
import jp.telbevo.reader.control.helper.ApiHttpClient

class SampleCheckTask(private val launcher: AfterReadingLauncher) {
    suspend fun run(): Any {
        return withContext(Dispatchers.IO) { checkSampleFormat() }
    }

    private fun checkSampleFormat(): Boolean {
        val b = launcher.bookModel
        return try {
            val apiRequest = ReaderModel()
            apiRequest.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
            val productDetail = BookApi.fetchProductDetail(apiRequest, b.titleID, b.volNo, false)
            // For example, a sample-shelf book is reported only when the server still lists the
            // same sample contents ID with a different sample format type.
            if (BookDatabase.getInstance().isInSampleShelf(b.contentsID)) {
                productDetail.sampleContentsID == b.contentsID &&
                    productDetail.currentSampleFileFormatType != b.currentSampleFileFormatType
            } else {
                productDetail.contentsId == b.contentsID &&
                    productDetail.currentFileFormatType != b.currentFileFormatType
            }
        } catch (e: Exception) {
            false
        }
    }
}
