/*
 * Checks the edit home view model against its top app bar binding. refreshTopAppBar fills the bar
 * state, and onItemSelected emits an event only for EmptyStateMarker.
 */
package edithome.ui

import android.os.Looper
import app.appbar.ComposeActivityBinding
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import jp.telbevo.reader.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditHomeViewModelTest {

    @Test
    fun theBarHasTheScreenTitleAndOnlyItsLeadingItemSendsTheEvent() {
        val binding = ComposeActivityBinding()
        val viewModel = EditHomeViewModel(binding)

        viewModel.refreshTopAppBar()
        assertEquals(R.string.lang_edithome, binding.state.value!!.titleRes)
        assertEquals(EmptyStateMarker, binding.state.value!!.options!!.id)

        val received = mutableListOf<Any>()
        // The collector runs on the main dispatcher, so idling the main looper lets it receive
        // what was emitted before the assert.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { viewModel.events.collect { received += it } }
        // An ItemId that is not the marker must emit nothing, so the list ends up holding exactly
        // one PageSource.
        viewModel.onItemSelected(object : ItemId {})
        viewModel.onItemSelected(EmptyStateMarker)
        shadowOf(Looper.getMainLooper()).idle()
        scope.cancel()

        assertEquals(listOf<Any>(PageSource), received)
    }
}
