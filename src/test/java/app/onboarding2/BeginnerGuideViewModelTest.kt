/*
 * Checks BeginnerGuideViewModel through the shared ComposeActivityBinding and its uiState flow.
 * Refreshing puts the guide's title and an EmptyStateMarker options id into the bar state. Of two
 * selected items, only EmptyStateMarker sends an event.
 */
package app.onboarding2

import android.os.Looper
import app.appbar.ComposeActivityBinding
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract

@RunWith(RobolectricTestRunner::class)
class BeginnerGuideViewModelTest {

    /**
     * Fixed, badge-free history repository; its clearing calls do nothing.
     */
    private object History : HistoryRepositoryContract {
        override val shouldShowNewVolumeItemBadge = MutableStateFlow(false)
        override val shouldShowKebabMenuBadge = MutableStateFlow(false)
        override suspend fun clearAllNewVolumeBadges() {}
        override suspend fun clearKebabMenuBadge() {}
    }

    private object Home : HomeRepositoryContract {
        /**
         * The first sub menu badge starts set, the only flag here that is not false.
         */
        override val isFirstSubMenuBadge = MutableStateFlow(true)
        override suspend fun setFirstSubMenuBadge(value: Boolean) {}
    }

    @Test
    fun theGuideTitlesTheBarAndItsLeadingItemSendsTheEvent() {
        val binding = ComposeActivityBinding()
        val viewModel = BeginnerGuideViewModel(TopAppBarStateDelegate(RuntimeEnvironment.getApplication(), binding, History, Home))

        viewModel.refreshTopAppBar()
        assertEquals(R.string.screens_beginner_guide_title, binding.state.value!!.titleRes)
        assertEquals(EmptyStateMarker, binding.state.value!!.options!!.id)

        val received = mutableListOf<Any>()
        // Under Robolectric, Main.immediate runs on the main looper and starts the collector at
        // once, so nothing emitted afterwards is missed.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { viewModel.uiState.collect { received += it } }
        // An item the view model does not know sends nothing.
        viewModel.onItemSelected(object : ItemId {})
        viewModel.onItemSelected(EmptyStateMarker)
        // Runs any emission still queued on the main looper before the collector is cancelled.
        shadowOf(Looper.getMainLooper()).idle()
        scope.cancel()

        // Exactly one PageSource: the unknown item sent nothing, and uiState had no value of its
        // own to deliver first.
        assertEquals(listOf<Any>(PageSource), received)
    }
}
