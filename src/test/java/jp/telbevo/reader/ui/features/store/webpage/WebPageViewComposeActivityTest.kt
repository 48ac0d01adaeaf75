/*
 * Drives the store's web page activity under Robolectric and checks how it answers what its pages
 * do: calls on the JavaScript bridge named telbevo, URL loads passed to its WebViewClient, and the
 * domain list that decides which URLs stay inside. The @Before method readies the store server,
 * preference service, Koin and permissions. open then builds the activity and loads the domain
 * list, and navigate asks the client whether it takes a URL over. Results are read from
 * Robolectric's records of broadcasts and started activities, and tests call onPageStarted
 * themselves because the shadow WebView only records what it is asked to load.
 */
package jp.telbevo.reader.ui.features.store.webpage

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import app.di2.AppKoinInitializer
import app.display.PermissionChecker
import app.prefs.CouponPreferences
import app.storage.DomainListManager
import app.storage.PreferenceManager2
import jp.telbevo.reader.R
import jp.telbevo.reader.service.common.BLPreferenceService
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.util.web.WebViewSettings
import jp.telbevo.reader.util.web.WebViewUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowAlertDialog
import stubs.store.StoreServer

/** The store and web-viewer page and its domain list. */
@RunWith(RobolectricTestRunner::class)
class WebPageViewComposeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startAsTheAppDoes() {
        // as a device does: unbinding calls no onServiceDisconnected (the toast connection would unbind again)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        StoreServer.start()
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        // Idling runs what the preference manager posted on start before Koin is restarted and any
        // page opens.
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
        shadowOf(app).grantPermissions(*PermissionChecker.requiredPermissions())
        WebViewUtil.setConfirmDialog(false)
    }

    /**
     * setup takes the activity through create, start and resume; setClass points the caller's
     * intent at this activity, so callers pass only extras.
     */
    private fun open(intent: Intent): WebPageViewComposeActivity {
        val activity = Robolectric.buildActivity(WebPageViewComposeActivity::class.java,
            intent.setClass(app, WebPageViewComposeActivity::class.java)).setup().get()
        // the bootstrap fetches the domain list at the start (DelayedAction 0)
        DomainListManager.getInstance().start(app)
        DomainListManager.getInstance().refreshDomainList()
        return activity
    }

    private fun navigate(activity: WebPageViewComposeActivity, url: String): Boolean {
        val web: WebView = activity.webView
        // True means the client takes the URL over instead of loading it; false means the WebView
        // loads it as a page.
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    /**
     * Kotlin's last throws NoSuchElementException when nothing matches, so a bare call fails the
     * test unless the shelf broadcast was sent; the action is the package name with
     * BSMainShelfFragmentActivity appended.
     */
    private fun shelfBroadcast() = shadowOf(app).broadcastIntents.last { it.action == app.packageName + "BSMainShelfFragmentActivity" }

    @Test
    fun aPurchaseInTheStoreIsCarriedBackToTheShelf() {
        // getBLSiteFixURLwithAff is given "https" and an empty string; the test needs only that
        // the page first loads the same URL.
        val url = WebViewUtil.getBLSiteFixURLwithAff("https", "")
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", url))
        val web = activity.webView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The shadow WebView records loadUrl without running the page, so the page start the
        // client would see is sent by hand.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)

        (shadowOf(web).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).purchaseComplete()
        // After purchaseComplete, the read scheme URL is taken over by the client rather than
        // loaded.
        assertTrue(navigate(activity, "telbevoreader://read?title_id=1000&vol_no=2"))
        // Idling alone may not bring the broadcast, so the loop idles and sleeps 50 ms at most 100
        // times, about 5 s, until a shelf broadcast appears.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(app).broadcastIntents.any { it.action == app.packageName + "BSMainShelfFragmentActivity" }) break
            Thread.sleep(50)
        }

        // The purchase reaches the shelf as need_update true; false is the default if the extra is
        // missing.
        assertTrue(shelfBroadcast().getBooleanExtra("need_update", false))
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aTemporaryMemberRegisteredInTheStoreIsKeptAsProvisional() {
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", "https://store.example/member/input"))

        (shadowOf(activity.webView).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).sendRepro("member_temp-complete")
        shadowOf(Looper.getMainLooper()).idle()

        // Dropping the singleton and calling load reads the flag back from storage, so the test
        // sees what was saved, not a value still held in memory.
        CouponPreferences.instance = null
        assertTrue(CouponPreferences.getInstance().apply { load() }.provisionalUser)
    }

    @Test
    fun aMemberInfoUpdateOnTheFormALinkLedToStaysOnItsPage() {
        // The store's member page links to the info form, whose script hands over the member
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", "https://store.example/member"))
        val web = activity.webView
        // False: the info form's URL loads in the WebView like any store page.
        assertFalse(navigate(activity, "https://store.example/member/info-input"))
        shadowOf(web).webViewClient.onPageStarted(web, "https://store.example/member/info-input", null)

        (shadowOf(web).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).setUserInfo("10000002", "a2H7KEFuRABrDKD=")
        shadowOf(Looper.getMainLooper()).idle()

        // No screen started and no finishing: the user stays on the form after the member info
        // arrives.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theWebViewerOpensTheBookAndItsClosePageReturnsToTheShelf() {
        val url = WebViewUtil.getBinBURL("1000", "001", "2")
        // The cid joins title id and volume with an underscore, and rurl names the close page
        // navigated to below.
        assertEquals("https://store.example/bviewer/?cid=1000_001&rurl=https://store.example/bclose", url)
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", url).putExtra("From_Binb_Viewer", true)
            .putExtra("Contents_Id", "c1").putExtra("Book_TitleId", "1000").putExtra("Book_VolumeNo", "001"))
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)

        assertTrue(navigate(activity, "https://store.example/bclose"))
        // Called only for its check: it throws unless the shelf broadcast was sent.
        shelfBroadcast()
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun listedDomainsStayInTheAppAndOthersOpenInTheBrowserOnceTheUserAgrees() {
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", "https://store.example/"))

        // A URL on a listed domain stays in the WebView and starts nothing.
        assertFalse(navigate(activity, "https://store.example/title/1000"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // An unlisted domain is taken over, and the user is asked first by a dialog whose message
        // view is shopping_sample.
        assertTrue(navigate(activity, "https://elsewhere.example/page"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.web_external_link_message), dialog.findViewById<TextView>(R.id.shopping_sample)!!.text.toString())
        // Only the positive button starts the ACTION_VIEW intent, with the URL as its data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://elsewhere.example/page", started.dataString)
    }
}
