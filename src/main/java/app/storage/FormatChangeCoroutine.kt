/*
 * Refreshes one book's file format details from the server and reports whether the refresh
 * finished. Books outside the sample shelf fetch every volume of the title, write all the volumes
 * to the database, and copy the matching volume's format fields onto book. Sample-shelf books
 * fetch the product detail and write the updated book itself. Any exception is wrapped in a
 * DataException, recorded to Crashlytics and returned as false.
 */
package app.storage

import app.display.AppLogger
import app.error.DataException
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall

/**
 * book is changed in place. On the non-sample path only the fetched volumes are written, so the
 * new fields on book persist only if the caller saves it.
 */
internal fun changeFormat(book: BookTitleModel): Boolean {
    var ret = false
    if (!BookDatabase.getInstance().isInSampleShelf(book.getContentsID())) {
        try {
            AppLogger.log("start BinB groupFormatChange")
            val req2 = ReaderModel()
            req2.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
            val list = BookApi.fetchTitleVolumes(req2, book.getTitleID(), 0, "1", "0")
            val bdTx = BookDatabase.getInstance()
            if (list.getBookTitles() != null) {
                bdTx.updateFileInfo(list.getBookTitles(), false)
                val titles = list.getBookTitles()

                var title: BookTitleModelSmall? = null
                // Matches by volume number and stops at the first match.
                for (tmp in titles) {
                    if (tmp.getVolNo() == book.getVolNo()) {
                        title = tmp
                        break
                    }

                }
                // When no volume has book's number, or when the list is null at 460, the result is
                // still true and book is left unchanged.
                if (title != null) {
                    book.setCurrentFileFormatType(title.getCurrentFileFormatType())
                    book.setCurrentFileLastModified(title.getCurrentFileLastModified())
                    book.setSupported(title.getSupported())
                    book.setSize(title.getSize())
                    // Clears the redownload alert status along with the new format.
                    book.setFileRedownloadAlertStatus(0)
                    ret = true
                } else {
                    ret = true
                }
            } else {
                ret = true
            }
        } catch (e: Exception) {
            var ee = DataException("groupFormatChange failed.", e)
            Firebase.crashlytics.recordException(ee)
        }

    } else {
        try {
            AppLogger.log("start BinB sampleFormatChange")

            val req3 = ReaderModel()
            req3.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
            val list = BookApi
                .fetchProductDetail(req3, book.getTitleID(), book.getVolNo(), false)

            val bdTx = BookDatabase.getInstance()
            book.setCurrentSampleFileFormatType(list.getCurrentSampleFileFormatType())
            book.setCurrentSampleFileLastModified(list.getCurrentSampleFileLastModified())
            book.setSupported(list.getSupported())
            // The sample file size is converted to Long for setSize.
            book.setSize(list.getSampleFileSize().toLong())
            book.setSampleFileRedownloadAlertStatus(0)
            bdTx.updateFileInfo(arrayListOf(book), true)
            ret = true
        } catch (e: Exception) {
            val ee = DataException("sampleFormatChange failed.", e)
            Firebase.crashlytics.recordException(ee)
        }

    }
    return ret
}
