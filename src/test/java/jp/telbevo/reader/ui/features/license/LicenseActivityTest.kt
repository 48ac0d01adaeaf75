/*
 * Opens LicenseActivity with its Koin definitions and checks it through Compose semantics. The
 * test reads the licence list, opens one entry's text, and goes back to the list. waitFor polls
 * the merged semantics tree, running the main looper and measuring the root each time, until a
 * node shows the exact text.
 */
package jp.telbevo.reader.ui.features.license

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.license.HomeRouterAction
import jp.telbevo.reader.data.local.LicenseLocalDataSource
import jp.telbevo.reader.data.repository.DefaultLicenseRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.LicenseRepositoryContract
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LicenseActivityTest {

    /** The definitions the licence screen resolves (to be registered by the app's Koin modules). */
    private val licenseDefinitions = module {
        single { LicenseLocalDataSource(get()) }
        single<LicenseRepositoryContract> { DefaultLicenseRepository(get()) }
        viewModel { HomeRouterAction(get()) }
    }

    /**
     * Depth-first; returns the first Compose root found under the view.
     */
    private fun rootOf(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rootOf(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The non-null assertion fails the test when the activity shows no Compose content.
     */
    private fun nodes(activity: LicenseActivity): List<SemanticsNode> {
        val root = rootOf(activity.window.decorView)!!
        // Lazy lists compose their rows while measuring, which the test host does not schedule.
        root.measureAndLayoutForTest()
        // The merged tree gives a clickable row as a single node that holds its label.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * A node with several text entries joins them with ", ", which then has to equal the whole
     * searched text.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    /**
     * 500 rounds of a 50 ms looper step plus a 20 ms sleep. It returns the first node whose text
     * is exactly equal, or null once the rounds run out.
     */
    private fun waitFor(activity: LicenseActivity, text: String): SemanticsNode? {
        // the list loads on a background thread: up to ten seconds on a busy machine
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            nodes(activity).firstOrNull { it.text() == text }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun listsTheLicencesOfTheRawResourceAndShowsTheChosenText() {
        // Adds the definitions to the running Koin context before the activity resolves its view
        // model.
        loadKoinModules(licenseDefinitions)
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()

        // Names come from the generated metadata, sorted ignoring case.
        assertTrue(waitFor(activity, "Activity") != null)
        val entry = waitFor(activity, "Activity Compose")!!

        // config[] throws if the row has no OnClick action, which fails the test.
        entry.config[SemanticsActions.OnClick].action!!.invoke()
        // The text is the slice of the raw resource at the entry's offset.
        assertTrue(waitFor(activity, "http://www.apache.org/licenses/LICENSE-2.0.txt") != null)
        // The entry's name is still shown above its text.
        assertTrue(waitFor(activity, "Activity Compose") != null)

        // Back returns to the list instead of closing the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor(activity, "Activity Kotlin Extensions") != null)
        // Back is handled by the dispatcher's callback, so the activity is not finishing.
        assertFalse(activity.isFinishing)
    }
}
