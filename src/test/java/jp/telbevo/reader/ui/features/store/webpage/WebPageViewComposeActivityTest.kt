package jp.telbevo.reader.ui.features.store.webpage

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.di2.AppKoinInitializer
import app.display.PermissionChecker
import app.storage.DomainListManager
import app.storage.PreferenceManager2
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
import stubs.store.StoreServer
import webpage.WebPageOpenShelf

/** The store and web-viewer page (J11, J12) and its domain list (J25). */
@RunWith(RobolectricTestRunner::class)
class WebPageViewComposeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startAsTheAppDoes() {
        StoreServer.start()
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
        shadowOf(app).grantPermissions(*PermissionChecker.requiredPermissions())
        WebViewUtil.setConfirmDialog(false)
    }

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
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    private fun shelfBroadcast() = shadowOf(app).broadcastIntents.last { it.action == app.packageName + "BSMainShelfFragmentActivity" }

    @Test
    fun aPurchaseInTheStoreIsCarriedBackToTheShelf() {
        val url = WebViewUtil.getBLSiteFixURLwithAff("https", "")
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", url))
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)

        (shadowOf(activity.webView).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).purchaseComplete()
        shadowOf(Looper.getMainLooper()).idle()
        activity.viewModel.eventChannel.tryEmit(WebPageOpenShelf)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shelfBroadcast().getBooleanExtra("need_update", false))
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theWebViewerOpensTheBookAndItsClosePageReturnsToTheShelf() {
        val url = WebViewUtil.getBinBURL("1000", "001", "2")
        assertEquals("https://store.example/bviewer/?cid=1000_001&rurl=https://store.example/bclose", url)
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", url).putExtra("From_Binb_Viewer", true)
            .putExtra("Contents_Id", "c1").putExtra("Book_TitleId", "1000").putExtra("Book_VolumeNo", "001"))
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)

        assertTrue(navigate(activity, "https://store.example/bclose"))
        shelfBroadcast()
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun listedDomainsStayInTheAppAndOthersOpenInTheBrowser() {
        val activity = open(Intent().putExtra("Extra_WebPageView_Url", "https://store.example/"))

        assertFalse(navigate(activity, "https://store.example/title/1000"))
        assertNull(shadowOf(activity).nextStartedActivity)

        WebViewUtil.setConfirmDialog(true)
        assertTrue(navigate(activity, "https://elsewhere.example/page"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://elsewhere.example/page", started.dataString)
    }
}
