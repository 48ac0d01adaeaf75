/*
 * Writes three volumes of one title straight into the book database on the default shelf, starts
 * Koin with the app's own initializer, and calls the use case Koin provides with the title and
 * shelf ids. Only volumes whose status is not download-complete come back, so of the three written
 * the first and the third remain, in volume order.
 */
package jp.telbevo.reader.domain.usecase

import android.content.ContentValues
import app.di2.AppKoinInitializer
import app.storage.BookDatabase
import app.storage.DomainListManager
import app.storage.PreferenceManager2
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.shelf.ShelfInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The use case reads the book database through DefaultBookRepository, as Koin wires them. */
@RunWith(RobolectricTestRunner::class)
class GetDownloadableBooksForGroupUseCaseTest {

    @Test
    fun listsTheVolumesOfTheGroupThatAreNotYetDownloaded() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The static singletons are nulled first so each is rebuilt on this test's application
        // rather than reusing one an earlier test started.
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().context = app
        DomainListManager.instance = null
        DomainListManager.getInstance().start(app)
        BookDatabase.instance = null
        BookDatabase.dbHelper = null
        val dao = BookDatabase.getInstance().apply { start(app) }
        ShelfInfo.initialize(app)
        // The default shelf id is read only after the database has started, since it comes from
        // that database.
        val shelf = dao.defaultShelfId
        // Three purchased volumes of one title on the default shelf; the second is downloaded.
        for ((vol, status) in listOf("1" to BookTitleModel.STATUS.STATUS_NORMAL,
                "2" to BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE, "3" to BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME)) {
            // insertOrThrow throws on a failed insert, where insert would return -1 and let the
            // test go on with a missing row.
            dao.database.insertOrThrow("book_title_volume", null, ContentValues().apply {
                put("title_id", "T5"); put("vol_no", vol); put("title_vol_name", "Vol. $vol"); put("contents_id", "C5-$vol"); put("supported", "1")
                put("purchase_date", "2026-01-05 10:00:00"); put("download_status", status.toString())
            })
            // The relation row ties each volume to the shelf id the use case is later given.
            dao.insertShelfRelation(dao.database, "T5", vol, shelf)
        }
        // startKoin throws when a Koin application is already running, as one left by the
        // application's start or by an earlier test can be, so any such application is stopped
        // first.
        stopKoin()
        val koin = startKoin { AppKoinInitializer(app, 1).invoke(this) }.koin

        val books = koin.get<GetDownloadableBooksForGroupUseCase>()("T5", shelf)

        // Volume 2, marked complete, is left out; volume 3, whose status is the resume state,
        // still counts as downloadable.
        assertEquals(listOf("1", "3"), books.map { it.volNo })
    }
}
