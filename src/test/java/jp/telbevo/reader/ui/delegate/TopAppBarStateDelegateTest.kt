/*
 * Checks TopAppBarStateDelegate against fake repositories with fixed badge flags: the badges on
 * items and on the overflow come from those flags, and a loading bar disables one of its actions.
 * The state is read back through the ComposeActivityBinding the delegate publishes to.
 */
package jp.telbevo.reader.ui.delegate

import app.appbar.ComposeActivityBinding
import app.trailing.Identifiable
import app.trailing.ItemId
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import topbar.ColorBadge
import topbar.NoBadge
import topbar.TextBadge
import topbar.TopBarItem

@RunWith(RobolectricTestRunner::class)
class TopAppBarStateDelegateTest {

    /**
     * Fixed-flag fake: each flag is a MutableStateFlow set from the constructor, and the clear
     * calls do nothing, so the badges stay as given.
     */
    private class History(newVolume: Boolean, kebab: Boolean) : HistoryRepositoryContract {
        override val shouldShowNewVolumeItemBadge = MutableStateFlow(newVolume)
        override val shouldShowKebabMenuBadge = MutableStateFlow(kebab)
        override suspend fun clearAllNewVolumeBadges() {}
        override suspend fun clearKebabMenuBadge() {}
    }

    private class Home(firstSubMenuBadge: Boolean) : HomeRepositoryContract {
        override val isFirstSubMenuBadge = MutableStateFlow(firstSubMenuBadge)
        override suspend fun setFirstSubMenuBadge(value: Boolean) {}
    }

    /**
     * Every item starts enabled with NoBadge, so any badge or disabled state seen afterwards comes
     * from the delegate.
     */
    private fun item(id: ItemId) = TopBarItem(Identifiable { id }, true, NoBadge)

    @Test
    fun badgesFollowTheRepositoriesAndBusyBarsDisableTheirActions() {
        val binding = ComposeActivityBinding()
        val delegate = TopAppBarStateDelegate(RuntimeEnvironment.getApplication(), binding, History(true, true), Home(false))

        // With isLoading true only the search item is disabled, while the unpurchased-books and
        // submenu items keep their actions.
        delegate.updateTopAppBar(
            listOf(item(ItemId.UnpurchasedBooks), item(ItemId.SearchItem), item(ItemId.SubmenuItem)),
            isLoading = true,
        )

        // The binding holds the last bar state the delegate published.
        val state = binding.state.value!!
        @Suppress("UNCHECKED_CAST")
        val items = state.items as List<TopBarItem>
        assertTrue(items[0].badgeState is TextBadge)
        assertEquals(listOf(true, false, true), items.map { it.enabled })
        assertTrue(items[2].badgeState is ColorBadge)
        // The overflow badge needs the repository flag and an unpurchased-books item in the bar.
        assertTrue(state.badge is ColorBadge)

        // Without isLoading and without an unpurchased-books item, the overflow badge goes and
        // search is enabled again.
        delegate.updateTopAppBar(listOf(item(ItemId.SearchItem)))
        assertEquals(NoBadge, binding.state.value!!.badge)
        assertEquals(true, (binding.state.value!!.items[0] as TopBarItem).enabled)
    }
}
