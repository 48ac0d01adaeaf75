/*
 * Turns a page's bar description into the shared top-bar screen for two web view models.
 * toElements pairs each shown element with its item id, and WebTopAppBar keeps those pairs for
 * each bar state. On a tap it finds the element's id and passes it on. The two public TopAppBar
 * overloads differ only in where they read state and where a tap goes.
 */
package jp.telbevo.reader.ui.features.store.webpage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import app.screens.showTopBarScreen
import app.trailing.ImageUpdateListener2
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.trailing.TrailingText
import appbar.BackHomeItemId
import kotlinx.coroutines.launch
import model.IconAction
import model.MenuAction
import model.TopBarElement
import model.TopBarState
import topbar.NoBadge
import topbar.TopBarItem
import webpage.WebPageViewModel
import webpage.actionEffectEmitter
import webpage.navigationEffectEmitter
import app.login.WebPageViewModel as LoginWebViewModel
import app.login.sendPageEvent

/**
 * The bar's elements with the item id each one stands for: an icon item stands on the bar, a text
 * item is listed in the overflow menu; separators and other items show nothing.
 */
internal fun ImageUpdateListener2.toElements(): List<Pair<TopBarElement, ItemId>> =
    items.mapNotNull { entry ->
        val barItem = entry as TopBarItem
        // IconAction implements PinnedAction and MenuAction does not, so kind is typed Any to hold
        // either, and a text item gets 0 as its icon. The cast above needs every entry in items to
        // be a TopBarItem.
        val kind: Any = when (val item = barItem.item) {
            is TrailingIcon -> IconAction(item.iconSource.menuId, item.nameId)
            is TrailingText -> MenuAction(item.menuId, 0)
            else -> return@mapNotNull null
        }
        // badged is true for every badge state but NoBadge, and the item's id travels beside the
        // element so a tap on its kind can be traced back.
        TopBarElement(kind, barItem.enabled, barItem.badgeState != NoBadge) to barItem.item.id
    }

/** The web page's top app bar: [ImageUpdateListener2] drawn as a [TopBarState]. */
@Composable
private fun WebTopAppBar(
    appBarState: ImageUpdateListener2,
    isLoading: Boolean,
    progress: Float,
    onItemClick: (ItemId) -> Unit,
    onNavigationClick: () -> Unit,
) {
    // Keyed on appBarState, so elements are rebuilt only when a new bar state object arrives, and
    // the tap lookup below searches the same list the bar was drawn from.
    val elements = remember(appBarState) { appBarState.toElements() }
    val barState = remember(appBarState) {
        derivedStateOf {
            TopBarState(appBarState.titleRes, appBarState.options?.icon?.menuId, elements.map { it.first })
        }
    }
    val loadingState = rememberUpdatedState(isLoading)
    val progressState = rememberUpdatedState(progress)
    // A tap is matched to the first element with an equal kind. Kinds are data classes, so two
    // text items with the same menuId both become MenuAction(menuId, 0), and a tap on either
    // reports the first item's id.
    showTopBarScreen(
        barState,
        loadingState,
        progressState,
        { kind -> elements.firstOrNull { it.first.kind == kind }?.let { onItemClick(it.second) } },
        onNavigationClick,
        Modifier,
        {},
        currentComposer,
        0
    )
}

/** The store page's bar; taps go to the view model's action and navigation effects. */
@Composable
fun TopAppBar(viewModel: WebPageViewModel) {
    val uiState = viewModel.uiState.collectAsState().value
    // A hidden bar returns before appBarState is collected, so nothing is drawn.
    if (!uiState.isAppBarVisible) return
    WebTopAppBar(
        viewModel.appBarState.collectAsState().value,
        uiState.isLoading,
        uiState.progress,
        { id -> viewModel.viewModelScope.launch { actionEffectEmitter(id, viewModel) } },
        { viewModel.viewModelScope.launch { navigationEffectEmitter(viewModel) } },
    )
}

/**
 * The login page's bar: its navigation item goes back as the back key does, and the home link
 * closes sign-in.
 */
@Composable
fun TopAppBar(viewModel: LoginWebViewModel) {
    // Unlike the store bar there is no visibility check, so this bar is always drawn, and taps on
    // any id other than BackHomeItemId do nothing.
    WebTopAppBar(
        viewModel.appBarState.collectAsState().value,
        viewModel.isLoading.collectAsState().value,
        viewModel.progress.collectAsState().value,
        { id -> if (id == BackHomeItemId) viewModel.sendPageEvent() },
        { viewModel.onBackPressed() },
    )
}
