/*
 * Runs the app under Robolectric from its launcher intent and follows it screen by screen. start()
 * first prepares the process: the store server, crash printing, granted permissions and the
 * manifest's content providers. It then builds the entry intent from system properties and loops
 * over screens. For each screen it sets up the activity, runs the main looper until some running
 * activity or the application starts an activity in this package, and presses the next queued text
 * when nothing starts. click and find press a control in views or Compose semantics, texts and
 * semantics collect what a screen shows, and png draws the last screen.
 */
package jp.telbevo.reader.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.store.StoreServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (README): runs the app from its launcher intent (the manifest's MAIN/LAUNCHER
 * activity), follows each activity it starts, prints each screen's class and visible texts and
 * writes target/start-last-screen.png. Not a test of the build: surefire runs it only when asked,
 *   mvn -B -o test -Dtest=StartApp [-Dstart.data=URI] [-Dstart.action=ACTION] [-Dstart.extras=k=v,k2=v2]
 *     [-Dstart.click=text1,text2]
 * -Dstart.data gives a deep link (ACTION_VIEW unless -Dstart.action), -Dstart.extras the extras of a
 * push or another entry intent (a value that is an integer or true/false is put as one).
 * Robolectric creates no manifest content provider: the app's (Firebase's and androidx.startup's
 * initializers) are created first, as the system does before the application runs.
 * bindService creates and binds the manifest's service that the intent resolves to, with that
 * intent, as the system does (robolectric.bindRealServices).
 * The runtime permissions that the manifest asks for are granted first, as a user allowing them
 * would (-Dstart.permissions=none leaves them unanswered, so the splash shows its permission screen).
 * -Dstart.click: where a screen starts nothing more, the next text is clicked as a user would (the
 * control that shows it), and the command goes on. A finished activity is destroyed, as the system does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the store's server stand-in (stubs/): the bootstrap asks it for the version notice
        StoreServer.start()
        // the system's handler ends the process on a crash; here the crash is printed, and Crashlytics
        // (installed with the providers) hands on to this one instead of calling System.exit
        Thread.setDefaultUncaughtExceptionHandler { t, e -> println("== crash on thread ${t.name}"); e.printStackTrace(System.out) }
        // granted at install, before any of the app's code runs (Firebase's provider checks them)
        if (System.getProperty("start.permissions") != "none") {
            // requestedPermissions is null when the manifest asks for none, and then nothing is
            // granted.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                ?.let { shadowOf(app).grantPermissions(*it) }
        }
        // Providers are created after the grant and before the launch intent is read, so their
        // initializers see the permissions already granted.
        installProviders(app)
        // Nullable and reassigned because the screen loop reuses it: null means no next screen has
        // been started yet.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest declares no MAIN/LAUNCHER activity")
        // An empty start.data is ignored. start.action is applied after it, so it overrides the
        // ACTION_VIEW set here.
        System.getProperty("start.data")?.takeIf { it.isNotEmpty() }?.let {
            intent!!.action = Intent.ACTION_VIEW
            intent!!.data = Uri.parse(it)
        }
        System.getProperty("start.action")?.takeIf { it.isNotEmpty() }?.let { intent!!.action = it }
        // Entries without '=' are dropped. The limit of 2 keeps later '=' signs in the value, so
        // "ref=a=b" gives key "ref" and value "a=b".
        System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            when {
                // The integer test comes first, so "1" is put as Int 1. Only the exact "true" and
                // "false" become Booleans, so "TRUE" or "1.5" stay Strings.
                v.toIntOrNull() != null -> intent!!.putExtra(k, v.toInt())
                v == "true" || v == "false" -> intent!!.putExtra(k, v.toBoolean())
                else -> intent!!.putExtra(k, v)
            }
        }
        var last: Activity? = null
        var screens = 0
        // Queue of texts to press, taken from the front, one per screen that starts nothing. Empty
        // entries such as those from "a,,b" are dropped.
        val clicks = System.getProperty("start.click")?.split(',')?.filter { it.isNotEmpty() }.orEmpty().toMutableList()
        // Every controller is kept so that finishing activities can be destroyed later, and so
        // that an earlier screen can still start the next activity.
        val running = mutableListOf<ActivityController<out Activity>>()
        // After 20 screens the loop ends even when activities keep starting one another.
        while (intent != null && screens < 20) {
            // Every intent that reaches here has a component: either the launch intent or an
            // implicit intent rebuilt with setClassName below.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("== screen ${++screens}: ${cls.name}  (intent: ${describe(intent)})")
            // the shown window gets the focus, as the system gives it to the resumed activity
            val controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true)
            running += controller
            val activity = controller.get()
            last = activity
            // Cleared so the inner loop waits for an activity started after this screen was set
            // up.
            intent = null
            // Keeps a screen's texts to a single print, even though the loop comes back here after
            // each click.
            var shown = false
            // Alternates between waiting and clicking. It leaves once an intent is found, the
            // click queue is empty, or the activity was destroyed.
            while (intent == null) {
                // the app hands over after timers and background work: wait for the next started activity
                val deadline = System.currentTimeMillis() + WAIT_MS
                // (the main looper's clock moves with the real one, so the app's delayed messages run)
                while (intent == null && System.currentTimeMillis() < deadline) {
                    // Advances the looper clock by 50 ms and runs the messages that fall due.
                    // Together with the 50 ms sleep below, this keeps the clock roughly in step
                    // with wall time.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    // Each activity that called finish() gets the rest of its lifecycle, so its
                    // onDestroy runs as it would on a device.
                    running.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
                    // nextStartedActivity consumes the entry. The activities are checked first,
                    // then the application, which catches starts made from a non-activity context.
                    intent = running.firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
                    // an intent for another app (the permission request, the browser) is printed; the screen stays
                    val started = intent
                    // A null component means an implicit intent that has not been resolved yet.
                    if (started != null && started.component == null) {
                        // Only an activity of this package becomes the next screen, as an explicit
                        // copy. Anything else leaves intent null, and the wait goes on.
                        intent = app.packageManager.resolveActivity(started, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }
                            ?.let { Intent(started).setClassName(app, it.name) }
                        if (intent == null) println("   started: ${describe(started)}")
                    }
                    // The loop sleeps only when nothing was found, so a found intent is followed
                    // at once.
                    if (intent == null) Thread.sleep(50)
                }
                // Printed after the first wait, so texts loaded in the background during it are
                // included.
                if (!shown) texts(activity).forEach { println("   | $it") }
                shown = true
                if (intent != null || clicks.isEmpty() || activity.isDestroyed) break
                // After a click the outer wait loop runs again with a new deadline, giving the
                // press time to start an activity.
                val text = clicks.removeAt(0)
                println("   click: $text")
                if (!click(activity.window.decorView, text)) println("   (no control shows \"$text\")")
            }
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.let { d ->
                println("   dialog:")
                // Prints the latest dialog only if it is still showing, using the same text walk
                // as the screen.
                d.window?.decorView?.let { texts(it).forEach { t -> println("   | $t") } }
            }
            // A finished screen is still followed if it started another one; its destruction
            // happens in the wait loop.
            if (activity.isFinishing) println("   (finished)")
        }
        // Draws the last screen built, even one that has finished.
        last?.let { png(it) }
    }

    /**
     * Depth-first search that stops at the first successful press. A view that is INVISIBLE or
     * GONE hides its whole subtree.
     */
    private fun click(view: View, text: String): Boolean {
        if (view.visibility != View.VISIBLE) return false
        // In a Compose root it climbs from the matched node to the nearest ancestor with an
        // OnClick action and returns that action's result. With no such node, the view-based
        // checks below still run.
        if (view is ViewRootForTest) {
            // the text's node, or the clickable node that holds it
            var node = find(view.semanticsOwner.rootSemanticsNode, text)
            while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
            node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.let { return it() }
        }
        // Only an exact match of the whole text counts. It climbs to the nearest clickable
        // ancestor, or the topmost View if there is none, and returns the result of performClick.
        if (view is TextView && view.text?.toString() == text) {
            var v: View = view
            while (!v.isClickable && v.parent is View) v = v.parent as View
            return v.performClick()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) if (click(view.getChildAt(i), text)) return true
        return false
    }

    // the merged node that shows the text, or the clickable one it stands in
    private fun find(node: SemanticsNode, text: String): SemanticsNode? {
        // contains on a list compares whole entries, so both the text and the content description
        // must match exactly. Children are searched in order, and the first match wins.
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        if (text in texts || node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)) return node
        return node.children.firstNotNullOfOrNull { find(it, text) }
    }

    private fun installProviders(app: Application) {
        // No providers in the manifest means nothing is created.
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (info in providers) {
            // Provider classes that are not on the test classpath are skipped, and the others are
            // still created.
            val cls = try { Class.forName(info.name).asSubclass(ContentProvider::class.java) } catch (e: ClassNotFoundException) { continue }
            // Creates each provider under its manifest authority, in the order the package info
            // lists them.
            Robolectric.setupContentProvider(cls, info.authority)
        }
    }

    /**
     * Joins the action, data and "key=value" extras with spaces, dropping nulls. An extras bundle
     * with no keys gives an empty string, which is dropped too. For example, action VIEW with no
     * data and extra id=3 prints "<action> id=3".
     */
    private fun describe(i: Intent): String =
        listOfNotNull(i.action, i.dataString, i.extras?.keySet()?.joinToString(",") { "$it=${i.extras!!.get(it)}" }
            ?.takeIf { it.isNotEmpty() }).joinToString(" ")

    private fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Collects from visible views only, depth-first. Compose roots give their semantics texts, and
     * TextViews give their non-blank text.
     */
    private fun texts(view: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            // The unmerged tree reports each text node on its own, instead of folding a label into
            // its button.
            if (v is ViewRootForTest) semantics(v.semanticsOwner.unmergedRootSemanticsNode, out)
            if (v is TextView && !v.text.isNullOrBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    private fun semantics(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        // Content descriptions are bracketed to tell them apart from shown text, and unlike texts
        // they are not filtered for blanks.
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
        node.children.forEach { semantics(it, out) }
    }

    private fun png(activity: Activity) {
        val root = activity.window.decorView
        // A decor view that was never laid out has size 0, so it falls back to 1080 by 1920.
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // -Dstart.png replaces the output path.
        val file = File(System.getProperty("start.png", "target/start-last-screen.png"))
        // PNG is lossless, so Android ignores the quality of 100.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== last screen: ${activity.javaClass.name} -> ${file.absolutePath}")
    }

    companion object {
        // set before the application is created: it binds its services in onCreate
        @BeforeClass
        @JvmStatic
        fun bindRealServices() {
            // Must be set before the application is created, which is why it runs as @BeforeClass.
            System.setProperty("robolectric.bindRealServices", "true")
        }

        /**
         * Read once, when the class is initialized. Defaults to 3000 ms per wait, and a
         * non-numeric value throws.
         */
        val WAIT_MS = System.getProperty("start.wait", "3000").toLong()
    }
}
