/*
 * Top-level helpers that rebuild the shelf's start for the test classes and wait for it under
 * Robolectric. startShelf fixes the order. StoreServer starts, Compose's dispatcher is resumed,
 * and the app's permissions and providers are installed. Then the bootstrap and data steps run,
 * and only after that is the shelf opened and settled. The waiting helpers share one polling
 * pattern: advance the main looper by 100 ms, then sleep 100 ms of real time so work on other
 * threads can post back. Each wait is bounded by its round count.
 */
package jp.telbevo.reader.shelf

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.store.StoreServer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

// The shelf's start, as the shelf test classes (RealServicesTest) reach it.

/** Runs the main looper's clock on by [ms] milliseconds. */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The app as a device's install leaves it: its permissions granted, its content providers set up. */
fun installApp() {
    val app = RuntimeEnvironment.getApplication()
    // granted before the providers run, as at install (Firebase's provider checks them)
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        ?.let { shadowOf(app).grantPermissions(*it) }
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        // A provider class missing from the test classpath is skipped instead of failing the
        // install.
        val cls = try { Class.forName(it.name).asSubclass(ContentProvider::class.java) } catch (e: ClassNotFoundException) { return@forEach }
        Robolectric.setupContentProvider(cls, it.authority)
    }
}

/**
 * Compose's main dispatcher (a static) as a new process has it: Robolectric drops the main looper's
 * messages after each test, and a dispatch posted then leaves it waiting for them, so no composition
 * (the shelf's bar) would take a new state again. Runs its lost frame.
 */
fun resumeComposeDispatcher() {
    // Reflection reaches the dispatcher's private frame callback; calling doFrame by hand runs the
    // frame it was left waiting for.
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main) as Choreographer.FrameCallback)
        .doFrame(System.nanoTime())
}

/** The shelf opened from [intent] and focused, as the start opens it. */
fun openShelf(intent: Intent? = null): ActivityController<BSFragmentComposeActivity> =
    Robolectric.buildActivity(BSFragmentComposeActivity::class.java, intent).setup().windowFocusChanged(true)

/**
 * A trial user's shelf, reached as from the start: the store stand-in runs, the app is installed,
 * [bootstrap] does the start's work before the shelf (by default it binds the store's sync service,
 * whose sync the shelf starts), [data] puts the user's books and shelves, the shelf opens from
 * [intent], then [settle] lets it show.
 */
fun startShelf(
    intent: Intent? = null,
    bootstrap: () -> Unit = { CommonEnvironment.initialize(RuntimeEnvironment.getApplication()); idle(100) },
    data: () -> Unit = {},
    settle: () -> Unit = { idle(2000) },
): ActivityController<BSFragmentComposeActivity> {
    // StoreServer starts before any step that may call the store.
    StoreServer.start()
    // Runs before any composition, so the shelf's bar can take new state in this test.
    resumeComposeDispatcher()
    installApp()
    bootstrap()
    data()
    // settle runs only after the shelf is created and focused; its default 2000 ms of looper time
    // covers the shelf's own start.
    return openShelf(intent).also { settle() }
}

/** The user looks at the shelf until its start sync has ended: its end refreshes the shelf, and a screen opened before it would be refreshed unbuilt. */
fun untilStartSyncEnds() {
    // Loops for up to 50 rounds while CommonEnvironment.enabled stays true, then idles 500 ms more
    // for the refresh posted at the sync's end. The wait returns without error even if the flag
    // never clears.
    repeat(50) { if (CommonEnvironment.enabled) { idle(100); Thread.sleep(100) } }
    idle(500)
}

/** The user looks at the screen until [shown] holds (what the store's answers fill comes on other threads), up to ten seconds. */
fun until(shown: () -> Boolean): Boolean {
    // The condition is checked before each round, so one that already holds costs no wait. After
    // 100 rounds the last check is returned for the caller to assert on.
    repeat(100) { if (shown()) return true; idle(100); Thread.sleep(100) }
    return shown()
}

/** The next activity that [from] starts, waited for up to five seconds. */
fun nextStartedActivity(from: Activity): Intent? {
    for (i in 0 until 50) {
        // Reading the shadow's queue removes the intent, so a later call sees the next one.
        shadowOf(from).nextStartedActivity?.let { return it }
        idle(100)
        Thread.sleep(100)
    }
    return null
}

/** A start without the store's sync: the book database opened afresh; an unbind calls no onServiceDisconnected, as on a device. */
fun startBookDatabase() {
    val app = RuntimeEnvironment.getApplication()
    // Clearing both the instance and the helper makes getInstance build a new helper instead of
    // reusing one opened by an earlier test.
    BookDatabase.instance = null
    BookDatabase.dbHelper = null
    BookDatabase.getInstance().start(app)
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
}
