/*
 * Connects the home page of the shelf activity to HomeViewModel and to the shelf's action
 * services. The view model's state keeps the shared top app bar current, but only while this
 * fragment is the activity's current page. Its isSyncing flag also enables or disables the shelf
 * list. One-off events from the view model are mapped to search, downloads, sync, settings,
 * sub-menu, back-key, store or account actions. The bar is also refreshed when the page becomes
 * active or its menu becomes visible.
 */
package home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.feature.dispatch.ActivityViewModel
import app.display.AppLogger
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.ShelfNavigationActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import app.push2.TrackingEvent
import tracking.TrackingLogger
import app.insets.applyInsetsPadding
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.HomeFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

/**
 * Page index 1 is passed to the base fragment.
 */
class HomeMainFragment(activity: BSFragmentActivity) : HomeFragment(1, activity), ViewModelHost, AndroidScopeComponent {

    companion object {

        const val DEFAULT_INDEX = 0
    }

    /**
     * Job of the collector of the badge-aware state; kept so that observeUiState runs at most one
     * such collector at a time.
     */
    private var refreshJob: Job? = null
    private val scopeLazy: Lazy<Scope> = fragmentScope()
    private val viewModelLazy: Lazy<HomeViewModel> = viewModel()
    private val activityLazy: Lazy<ActivityViewModel> = activityViewModel()
    /**
     * Each dependency is resolved when its value is first read, not when the fragment is
     * constructed.
     */
    private val contentsAnalyticsLazy: Lazy<OtherMenuActions> = inject()
    private val accountServiceLazy: Lazy<TrackingLogger> = inject()
    private val syncServiceLazy: Lazy<BackKeyActions> = inject()
    /**
     * handleEvent casts this value to ShelfNavigationActions, so the injected TrackingEvent must
     * also implement that type.
     */
    private val shelfServiceLazy: Lazy<TrackingEvent> = inject()
    private val bookServiceLazy: Lazy<AccountActions> = inject()

    /**
     * The view model itself serves as this page's TopAppBarController.
     */
    override fun getTopAppBarController(): TopAppBarController {
        return this.requireViewModel()
    }

    // Refreshes the top app bar on every state or badge change while this fragment is the current one
    fun observeUiState() {
        // Returns while an earlier collector is still active, so activation and view creation can
        // both call this without a duplicate. A finished or cancelled job is replaced.
        val job = this.refreshJob
        if (job != null && job.isActive) {
            return
        }
        // Launched in the view lifecycle scope, so it is cancelled when the view is destroyed, and
        // the next onViewCreated starts a new one.
        this.refreshJob = this.requireViewModel().uiStateWithBadges.onEach {
            val shelfActivity = activity as? BSFragmentActivity
            // Only the fragment currently shown by the activity may redraw the shared top app bar,
            // so background pages ignore state changes.
            if (shelfActivity?.getCurFragment() == this) {
                this.requireViewModel().refreshTopAppBar()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override val scope: Scope
        get() = this.scopeLazy.value

    /**
     * Activation refreshes at once instead of waiting for the next state emission, since the bar
     * may show another page's items.
     */
    override fun onActive(index: Int) {
        super.onActive(index)
        // onActive can arrive while the fragment is detached; then neither the collector nor the
        // refresh is touched.
        if (this.isAdded) {
            this.observeUiState()
            this.requireViewModel().refreshTopAppBar()
        }
    }

    /**
     * The Koin view model is created on the first call; later calls return the same instance.
     */
    fun requireViewModel(): HomeViewModel {
        return this.viewModelLazy.value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Skipped when detached, before super, so no lifecycle observers or collectors are set up.
        if (!isAdded) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // The list is found by a raw resource id; nothing is padded when the view lacks it.
        val shelfList = view.findViewById<RecyclerView>(2131296746)
        if (shelfList != null) {
            applyInsetsPadding(shelfList, 37, false)
        }
        this.addLifecycleObserver()
        this.observeTopAppBar(this.requireViewModel(), this.activityLazy.value, false)
        // A null result leaves the sync collector below with nothing to toggle, though it still
        // runs.
        val recyclerView = this.view?.findViewById<RecyclerView>(2131296746)
        // The list is disabled while syncing; collection pauses below STARTED and resumes with the
        // latest state.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                requireViewModel().uiState.collect { state ->
                    recyclerView?.isEnabled = !state.isSyncing
                }
            }
        }
        this.collectEventsWhenStarted(this.requireViewModel().events, ::handleEvent)
        this.observeUiState()
        // Refreshes only when this page is visible, avoiding overwriting another page's bar during
        // creation.
        if (isMenuVisible) {
            this.requireViewModel().refreshTopAppBar()
        }
    }

    // One-off events sent by the view model
    private fun handleEvent(event: Any?) {
        // Events without a branch here, such as ReadingListener and TrialListener, do nothing.
        when (event) {
            SearchListener -> (shelfServiceLazy.value as ShelfNavigationActions).openSearch()
            DownloadListener -> (shelfServiceLazy.value as ShelfNavigationActions).openDownloadedBooks()
            SyncListener -> accountServiceLazy.value.execute()
            PreferenceManager2 -> syncServiceLazy.value.openSettings()
            HelpListener -> syncServiceLazy.value.openSubMenu()
            BackPressListener -> syncServiceLazy.value.launchBackKey()
            // Skipped when the host is not a BSFragmentActivity.
            StoreListener -> (activity as? BSFragmentActivity)?.showStore()
            // Logging out and changing the account happen on the account's page.
            LogoutListener, TextSourceListener, AccountListener -> bookServiceLazy.value.openAccountSettings()
        }
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // Requires a created view because refreshing before onViewCreated would run without the
        // observers set up there.
        if (isAdded && this.view != null && visible) {
            AppLogger.debug("OblaVelFragment: setMenuVisibility(true) -> Updating TopAppBar")
            this.requireViewModel().refreshTopAppBar()
        }
    }
}
