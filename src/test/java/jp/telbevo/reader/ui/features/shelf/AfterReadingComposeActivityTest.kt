/*
 * Tests the after-reading page: how a viewer opens it for a finished free book, the review prompt
 * after the third full edition, back to the shelf, the next-volume layout, and follow or unfollow
 * against the store. Each test first starts StoreServer, binds the preference service, rebuilds
 * PreferenceManager2 and restarts Koin, as the app does at start. Tests that touch the database or
 * shelf reset BookDatabase's singletons and start the managers themselves. Activities are built
 * directly, and results are read from started intents, broadcasts, dialogs and the store's
 * recorded follows.
 */
package jp.telbevo.reader.ui.features.shelf

import android.content.ComponentName
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.afterreading.AfterReadingLauncher
import app.afterreading.ShelfCategory
import app.afterreading.ViewerBook
import app.di2.AppKoinInitializer
import app.startup.ShelfOrigin
import app.storage.BookApi
import app.storage.BookDatabase
import app.storage.DomainListManager
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import app.storage.CommonEnvironment
import app.storage.ReviewConfig
import app.storage.ReviewManager
import app.storage.ShelfBookRows
import com.google.android.play.core.review.testing.FakeReviewManager
import org.robolectric.shadows.ShadowDialog
import app.format.EbookFormat
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.ShelfInfo
import jp.telbevo.reader.viewer.XMDFViewer
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.until
import jp.telbevo.reader.commonmenu.viewer.AfterReadingController
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.service.common.BLPreferenceService
import jp.telbevo.reader.ui.features.viewer.OmfEpubViewerComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServer
import java.util.concurrent.ThreadPoolExecutor

/** After reading: the page for the finished book, opened where a free book's reading ends, and back to the shelf. */
@RunWith(RobolectricTestRunner::class)
class AfterReadingComposeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: StoreServer

    @Before
    fun startAsTheAppDoes() {
        // The server is kept so the follow test can read the follows it recorded.
        store = StoreServer.start()
        // as a device does: unbinding calls no onServiceDisconnected (the toast connection would unbind again)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
    }

    /**
     * The finished book: title 1000, volume 1, unsupported flag "0", with an empty image URL.
     */
    private fun book(): BookTitleModel {
        val book = BookTitleModel()
        book.setTitleID("1000")
        book.setVolNo("1")
        book.setContentsID("L10001")
        book.setContentsName("スタンドイン文庫 1")
        book.setAuthorName("見本 著者")
        book.setImageURL("")
        book.setSupported("0")
        return book
    }

    @Test
    fun aFreeBookReadToItsEndOpensItsAfterReadingPage() {
        DomainListManager.getInstance().start(app)
        // Clearing both singletons makes getInstance open a fresh database for this test.
        BookDatabase.instance = null
        BookDatabase.dbHelper = null
        val dao = BookDatabase.getInstance()
        dao.start(app)
        // the free book as the free-reading list keeps it once opened
        dao.insertFreeReadingIfAbsent("1000", "1")
        dao.updateReadingDate("1000", "1", false)
        val viewed = ViewerBook(book())
        // The book is opened from the free-reading shelf, which is what picks the free-reading
        // path below.
        viewed.setShelfID(dao.getFreeReadingShelfId())
        viewed.shelfCategory = ShelfCategory.FREE_READING
        // get() without setup(): the viewer is created but no lifecycle call runs, so only the
        // controller works on it.
        val viewer = Robolectric.buildActivity(OmfEpubViewerComposeActivity::class.java,
            Intent(app, OmfEpubViewerComposeActivity::class.java).putExtra("viewerContents", viewed)).get()

        // the viewer's last page turned on
        AfterReadingController(viewer, viewer).openAfterReadingPage()

        // The non-null page fails the test if the controller started nothing.
        val page = shadowOf(viewer).nextStartedActivity
        assertEquals(AfterReadingComposeActivity::class.java.name, page.component?.className)
        assertEquals("1000", (page.getSerializableExtra("Book_Model") as BookTitleModel).titleID)
        assertEquals(ShelfOrigin.FREE_READING_FROM_VIEWER, page.getSerializableExtra("From_Viewer"))
        assertEquals(3, page.getIntExtra("Extra_Analytics_Finish_Reading", 0))
    }

    @Test
    fun theAfterReadingPageAsksForAReviewOnceThreeFullEditionsAreRead() {
        DomainListManager.getInstance().start(app)
        BookDatabase.instance = null
        BookDatabase.dbHelper = null
        val dao = BookDatabase.getInstance()
        dao.start(app)
        ShelfInfo.initialize(app)
        // the store allows the prompt: the shelf keeps its version answer's allow_review_prompt
        PreferenceManager2.getInstance().putInt("allow_review_prompt", 1, PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
        // Initialized after the prompt flag is stored, so it reads the allowed flag.
        CommonEnvironment.initialize(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Play's answer to the review request the app made as it started; this host has no Play
        // Store, so Play's own FakeReviewManager gives it
        val play = FakeReviewManager(app)
        ReviewManager.getInstance().reviewController = ReviewConfig(play)
        // FakeReviewManager's request task completes at once, so its result can be read without
        // waiting.
        ReviewManager.getInstance().reviewInfo = play.requestReviewFlow().result
        // Built without setup(), so it serves only as the activity passed to onViewerOpening.
        val shelf = Robolectric.buildActivity(BSFragmentActivity::class.java).get()
        fun read(title: String) {
            // Each title is first put on the default shelf, so the open counts as reading a book
            // the user owns.
            ShelfBookRows.putOnDefaultShelf(title, "Sample", "X$title")
            val model = BookTitleModel()
            model.setTitleID(title)
            model.setVolNo("001")
            model.setDownloadFileFormatType(EbookFormat.XMDF)
            val opened = ViewerBook(model)
            opened.setShelfID(dao.getDefaultShelfId())
            // the first open of a full edition in the XMDF viewer
            XMDFViewer().onViewerOpening(shelf, opened)
        }
        // Each call builds and sets up a new page for the same finished book.
        fun afterReadingPage() = Robolectric.buildActivity(AfterReadingComposeActivity::class.java,
            AfterReadingLauncher(book(), app).createLaunchIntent()).setup()

        read("2001")
        read("2002")
        // After two reads the page shows no dialog. It is then torn down, so only the later page
        // is live.
        afterReadingPage().pause().stop().destroy()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        read("2003")
        // The third open brings reading_count to 3.
        assertEquals(3, PreferenceManager2.getInstance().getInt2("reading_count", 0, PreferenceKey.GOOGLE_REVIEW_PREFERENCE))
        afterReadingPage()
        // The latest dialog is the one the second page showed.
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        // The dialog is identified by its OK button's text.
        assertEquals(app.getString(R.string.sd2_review_ok), ask.findViewById<TextView>(R.id.review_dialog_ok)!!.text.toString())
    }

    @Test
    fun theFinishedBookIsShownAndBackReturnsToTheShelfAtIt() {
        // The launcher's intent names the page explicitly.
        val intent = AfterReadingLauncher(book(), app).createLaunchIntent()
        assertEquals(AfterReadingComposeActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(AfterReadingComposeActivity::class.java, intent).setup().get()
        assertEquals("スタンドイン文庫 1", page.findViewById<TextView>(R.id.left_contents_name)!!.text.toString())
        val readMore = page.findViewById<Button>(R.id.btn_read_more_after_reading)!!
        assertEquals(View.VISIBLE, readMore.visibility)
        assertEquals(page.getString(R.string.i16_after_reading_read_more), readMore.text.toString())

        // Pending main-thread work runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        page.onBackPressedDispatcher.onBackPressed()
        // The shelf is told which book to show through a broadcast whose action is the package
        // name plus a fixed suffix. The last such broadcast is the one back sent.
        val back = shadowOf(app).broadcastIntents.last { it.action == app.packageName + "BSMainShelfFragmentActivity" }
        assertEquals("1000", back.getStringExtra("primary_title_id"))
        assertEquals("1", back.getStringExtra("primary_vol_no"))
        // Back also starts the shelf activity.
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun withANextVolumeThePageShowsOnlyItsNextVolumeButton() {
        // the store has the next volume: the launcher hands it on with the finished book
        val next = book()
        next.setVolNo("2")
        next.setContentsID("L10002")
        // An empty abst is set on the next volume before it is passed in.
        next.abst = ""
        val page = Robolectric.buildActivity(AfterReadingComposeActivity::class.java,
            AfterReadingLauncher(book(), app).createLaunchIntent().putExtra("Next_Model", next)).setup().get()

        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_ok_end_page)!!.visibility)
        // the buttons setLayout gives no handler with a next volume are not shown
        for (id in listOf(R.id.btn_read_more_after_reading, R.id.btn_share_after_reading,
                R.id.btn_copy_btn_end_page, R.id.btn_folow_btn_end_page)) {
            // GONE, not INVISIBLE, so the hidden buttons take up no space.
            assertEquals(View.GONE, page.findViewById<View>(id)!!.visibility)
        }
    }

    @Test
    fun followTouchedTwiceFollowsTheTitleAtTheStoreThenUnfollowsIt() {
        val page = Robolectric.buildActivity(AfterReadingComposeActivity::class.java,
            AfterReadingLauncher(book(), app).createLaunchIntent()).setup().get()
        val follow = page.findViewById<Button>(R.id.btn_folow_btn_end_page)!!
        // A DOWN followed by an UP at the button's centre, delivered through dispatchTouchEvent
        // like a real tap.
        fun touch() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            follow.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, follow.width / 2f, follow.height / 2f, 0))
        }
        // a member's follow
        BookApi.getInstance().setUserId("12345678")
        // store.follows maps a user id to the title ids it follows.
        fun followed() = store.follows["12345678"].orEmpty().contains("1000")

        touch()
        // until polls, because the follow request runs in the background.
        assertTrue(until { followed() })
        touch()
        // and the follow's task has read the store's answer
        assertTrue(until { !followed() && (AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount == 0 })
        // Resets the user id so later tests start without a member.
        BookApi.getInstance().setUserId("")
    }
}
