package jp.telbevo.reader.shelf

import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import app.dialog.ShareDialogFragment
import app.prefs.AccountInfo
import app.prefs.DownloadSettings
import app.prefs.OfflineLimit
import app.prefs.RecommendRequest
import app.prefs.ReadingHistory
import app.prefs.ShelfState
import app.prefs.SocialShareState
import app.storage.BookApi
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DomainListManager
import app.storage.MarlinManager
import app.storage.MarlinState
import app.storage.ShelfBookRows
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.main.RestartMainActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.util.web.WebViewSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.store.StoreServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** The shelf's sync for a member and its restart dialog, on the running shelf. */
@RunWith(RobolectricTestRunner::class)
class ShelfSyncRestartTest : RealServicesTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StoreServer.start()

    /** The shelf opened as the bootstrap opens it, once [data] has put the user's books. */
    private fun shelf(data: () -> Unit = {}): BSFragmentComposeActivity {
        installApp()
        // the store service is bound as the bootstrap binds it (StartupActivity); a binding an earlier
        // test left in the singleton would not reach this app's service
        BookApi.getInstance().storeService = null
        BookApi.getInstance().start(app)
        idle(1)
        data()
        val shelf = openShelf().get()
        idle(20)
        return shelf
    }

    private fun idle(times: Int) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    @Test
    fun aMemberTheRegisterPageHandsOverSyncsTheShelfAndRecentlyRead() {
        // Sign-in is refused by the stand-in, so the register page's script hands the new
        // member over (sendRepro member_complete, setUserInfo) as the store's page does
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        idle(1)
        OfflineLimit().setLastOnlineTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")))
        // the member's shelf as another device left it in the store's cloud, and a book read here
        server.cloud["shelf"] = linkedMapOf<String, Any>("value" to mapOf("shelf" to "11\tマイ本棚\t1|", "shelf_list" to "", "keep_list" to ""),
            "rev_no" to "3", "last_update_date" to "2026-12-01 00:00:00")
        ReadingHistory().addRecent("1000", "001", "20261201000000")
        shelf()
        val url = "https://store.example/member/input"
        val page = Robolectric.buildActivity(WebPageViewComposeActivity::class.java,
            Intent(app, WebPageViewComposeActivity::class.java).putExtra("Extra_WebPageView_Url", url)).setup().get()
        val bridge = shadowOf(page.webView).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface

        bridge.sendRepro("member_complete")
        bridge.setUserInfo("10000001", "a2V5MTAwMDAwMDE=")
        idle(30)

        BookDatabase.getInstance().getDatabase().rawQuery("select shelf_name from book_shelf where shelf_id = 11", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("マイ本棚", it.getString(0))
        }
        assertTrue(server.recentlyRead["10000001"]!!.contains("title_vol=1000-001-20261201000000"))
    }

    @Test
    fun aMemberSignedInBeforeARestartSyncsRecentlyReadUnderTheirIdAtEachSync() {
        // After a restart: the member's signed-in state is what the app saved; nothing logs in
        // in this process, so the session starts empty
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        idle(1)
        BookApi.session = null
        AccountInfo.INSTANCE.run { userId = "10000001"; userIdKey = "a2V5MTAwMDAwMDE="; newUser = false; save() }
        ShelfState(0).run { setConfirmedSync(true); clearFirstUser() }
        DownloadSettings.getInstance().setNoticeEnabled(app, true)
        OfflineLimit().setLastOnlineTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")))
        ReadingHistory().addRecent("1000", "001", "20261201000000")

        val shelf = shelf()
        assertTrue(server.recentlyRead.remove("10000001")!!.contains("title_vol=1000-001-20261201000000"))

        // the bar's 同期: the second sync asks for the books disposed of since the first, then goes on
        untilStartSyncEnds()
        shelf.startSync(2)
        idle(30)

        assertTrue(server.recentlyRead.containsKey("10000001"))
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aMembersRecentlyReadSyncThatAsksForNoRecommendStillRefreshesTheHome() {
        // A member back from a book (trigger 12); the recommend last asked for is the one the
        // empty reading history gives (0/0), so the sync sends no recommend request
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        idle(1)
        AccountInfo.INSTANCE.run { userId = "10000001"; userIdKey = "a2V5MTAwMDAwMDE="; newUser = false; save() }
        ShelfState(0).run { setConfirmedSync(true); clearFirstUser() }
        DownloadSettings.getInstance().setNoticeEnabled(app, true)
        OfflineLimit().setLastOnlineTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")))
        val shelf = shelf()
        untilStartSyncEnds()
        ShelfBookRows.putStoreBookOnDefaultShelf("9930", "追加本", "L99301")
        RecommendRequest.saveRecommendDefault(0, 0)

        assertTrue(shelf.startSync(12))

        // the sync's end refreshes the home: its recently added row holds the new book
        val home = shelf.getCurFragment() as HomeFragment
        until { HomeFragment.peekRecentsAdd(home).isNotEmpty() }
        assertEquals(listOf("追加本"), HomeFragment.peekRecentsAdd(home).map { (it as BookTitleModelSmall).title })
    }

    @Test
    fun theSharePromptShowsTheBookThatReachedTheChallengeForAMember() {
        // The signed-in state is set by the test; an earlier sync left a challenge of 2
        // books, and the stand-in's user_property answers 3 books owned, the second 2000/001
        idle(1)
        AccountInfo.INSTANCE.run { userId = "10000001"; userIdKey = "a2V5MTAwMDAwMDE="; newUser = false; save() }
        ShelfState(0).setConfirmedSync(true)
        OfflineLimit().setLastOnlineTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")))
        SocialShareState.instance = SocialShareState().apply { nextChallenge = 2; loaded = true; save() }
        // the member's shelf starts its sync, which asks the store for the user's standing
        val shelf = shelf {
            // the fixed shelves, as the bootstrap makes them, and the second bought book on the
            // shelf, as the purchase history puts it
            DomainListManager.getInstance().start(app)
            ShelfInfo.initialize(app)
            val db = BookDatabase.getInstance()
            db.getDatabase().replaceOrThrow("book_title_volume", null, ContentValues().apply {
                put("title_id", "2000"); put("vol_no", "001"); put("title_vol_name", "ウェブ閲覧本 1"); put("contents_id", "L20001")
            })
            db.insertShelfRelation(db.getDatabase(), "2000", "001", db.getDefaultShelfId())
        }
        idle(10)

        val share = shelf.supportFragmentManager.fragments.filterIsInstance<ShareDialogFragment>().single()
        assertEquals("ウェブ閲覧本 1", share.requireArguments().getString(ShareDialogFragment.titleKey))
        assertEquals(3, SocialShareState.getInstance().nextChallenge)
    }

    /** The store's version inquiry answers 2.0.0 at the given update level, with release notes "v2". */
    private fun storeAnswersVersion2(updateLevel: Int) {
        val data = Files.createTempDirectory("store").toFile()
        File("stubs/store/data").copyRecursively(data)
        File(data, "version.properties").writeText("latest_version=2.0.0\nupdate_level=$updateLevel\nrelease_notes=v2\n")
        StoreServer.start(data)
    }

    @Test
    fun laterOnTheShelfsOptionalUpdatePromptGoesOnWithTheSync() {
        // the store answers a newer, optional version: あとで goes on as the close button does
        storeAnswersVersion2(updateLevel = 1)
        shelf()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("v2", shadowOf(dialog).message.toString())

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle(20)

        assertFalse(CommonEnvironment.enabled)
    }

    @Test
    fun aForcedUpdateShowsTheReleaseNotesWhoseCancelEndsTheApp() {
        // update level "0": the release notes offer the update or キャンセル, which ends the app
        storeAnswersVersion2(updateLevel = 0)
        val shelf = shelf()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("新しいバージョンのお知らせ", shadowOf(dialog).title.toString())
        assertEquals("v2", shadowOf(dialog).message.toString())

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(2)

        assertTrue(shelf.isFinishing)
    }

    @Test
    fun theRestartDialogBringsTheAppBackToTheTop() {
        // The shelf's DRM error after the app changed asks for a restart
        val shelf = shelf()
        MarlinManager.state = MarlinState.PRE_INITIALIZE
        shelf.showDrmErrorDialog()
        MarlinManager.state = MarlinState.NO_STATE
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(2)

        assertFalse(dialog.isShowing)
        assertEquals(RestartMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
