/*
 * Runs in the background through WorkManager and passes each id to
 * BookFileHelper.clearContentFile, one at a time.
 */
package jp.telbevo.reader.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import jp.telbevo.reader.control.helper.BookFileHelper

/**
 * Deletes the content files (book and download files) of the contents ids given under
 * "KEY_CONTENTS_IDS", as the shelf and the database upgrade enqueue it.
 */
class FileDeleteWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Missing input fails the work, while an empty array succeeds with nothing deleted.
        val contentsIds = inputData.getStringArray("KEY_CONTENTS_IDS") ?: return Result.failure()
        val fileHelper = BookFileHelper.getInstance(applicationContext)
        for (contentsId in contentsIds) {
            fileHelper.clearContentFile(contentsId, null)
        }
        // Success is reported once every id has been passed on.
        return Result.success()
    }
}
