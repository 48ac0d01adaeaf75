package jp.telbevo.reader.ui.features.shelf

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.afterreading.AfterReadingLauncher
import app.di2.AppKoinInitializer
import app.storage.PreferenceManager2
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.service.common.BLPreferenceService
import org.junit.Assert.assertEquals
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

/** After reading (J20): the page for the finished book, and back from it to the shelf. */
@RunWith(RobolectricTestRunner::class)
class AfterReadingComposeActivityTest {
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
    }

    @Test
    fun theFinishedBookIsShownAndBackReturnsToTheShelfAtIt() {
        val book = BookTitleModel()
        book.setTitleID("1000")
        book.setVolNo("1")
        book.setContentsID("L10001")
        book.setContentsName("スタンドイン文庫 1")
        book.setAuthorName("見本 著者")
        book.setImageURL("")
        book.setSupported("0")
        val intent = AfterReadingLauncher(book, app).createLaunchIntent()
        assertEquals(AfterReadingComposeActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(AfterReadingComposeActivity::class.java, intent).setup().get()
        assertEquals("スタンドイン文庫 1", page.findViewById<TextView>(R.id.left_contents_name)!!.text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_read_more_after_reading)!!.visibility)

        shadowOf(Looper.getMainLooper()).idle()
        page.onBackPressedDispatcher.onBackPressed()
        val back = shadowOf(app).broadcastIntents.last { it.action == app.packageName + "BSMainShelfFragmentActivity" }
        assertEquals("1000", back.getStringExtra("primary_title_id"))
        assertEquals("1", back.getStringExtra("primary_vol_no"))
        assertEquals(BSFragmentComposeActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }
}
