/*
 * Drives one shelf page whose top app bar follows a fragment-level TopAppBarViewModel and the
 * activity-wide ActivityViewModel. The constructor only sets up lazies, and
 * ViewModelFactoryFunction and OwnerProvider resolve the view models and other dependencies the
 * first time each is read. onViewCreated wires insets, lifecycle and app bar observation and
 * routes uiEvents to handleEvent. onActive, setMenuVisibility and the state collector in
 * observeEvents all call refreshTopAppBar when this page becomes or stays current.
 */
package addshelf

import app.insets.applyInsetsPadding
import kotlinx.coroutines.Job
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import org.koin.core.scope.Scope
import app.display.AppLogger
import kotlinx.coroutines.launch
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.AccountActions
import org.koin.androidx.scope.fragmentScope
import org.koin.android.scope.AndroidScopeComponent
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import jp.telbevo.reader.shelf.AddNewShelfFragment
import jp.telbevo.reader.shelf.BSFragmentActivity

class AddShelfFragment(index: Int, activity: BSFragmentActivity) : AddNewShelfFragment(index, activity), ViewModelHost, AndroidScopeComponent {

    /**
     * Koin's fragmentScope delegate creates the scope the first time the scope property is read.
     */
    private val scopeLazy = fragmentScope();
    /**
     * The lazies are held as Any and cast back to Lazy at each use, so a wrong cast shows up only
     * when the value is read.
     */
    private val viewModelLazy: Any;
    private val parentViewModelLazy: Any;
    private val eventBusLazy: Any;
    private val navigatorLazy: Any;
    private val repositoryLazy: Any;
    private val analyticsLazy: Any;
    private val settingsLazy: Any;
    /**
     * onActive and onViewCreated share this job so that only one state collector runs at a time.
     */
    private var eventJob: Job? = null;

    init {
        // Factory index 1 resolves TopAppBarViewModel. NONE mode does no locking, so the first
        // access must come from a single thread, as the main-thread Fragment callbacks do.
        this.viewModelLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelFactoryFunction(this, OwnerProvider(this, 6), 1));
        // Factory index 0 resolves ActivityViewModel from the host activity's store, so other
        // fragments of that activity share the same instance.
        this.parentViewModelLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelFactoryFunction(this, OwnerProvider(this, 0), 0));
        this.eventBusLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, OwnerProvider(this, 1));
        this.navigatorLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, OwnerProvider(this, 2));
        this.repositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, OwnerProvider(this, 3));
        this.analyticsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, OwnerProvider(this, 4));
        // This lazy is read only in handleEvent, where its value is cast to AccountActions.
        this.settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, OwnerProvider(this, 5));
    }

    override val scope: Scope
        get() = scopeLazy.value as Scope;

    /**
     * The view model itself serves as the app bar controller for ViewModelHost.
     */
    override fun getTopAppBarController(): TopAppBarController = getViewModel();

    override fun onActive(index: Int) {
        super.onActive(index);
        // onActive can arrive while the fragment is not added, and this check skips the view model
        // work until it is.
        if (this.isAdded()) {
            observeEvents();
            getViewModel().refreshTopAppBar();
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the fragment is not added, even super.onViewCreated is skipped, so nothing below
        // runs for that view.
        if (this.isAdded()) {
            super.onViewCreated(view, savedInstanceState);

            // Insets padding is applied only when the root view is a ScrollView, and any other
            // root gets none.
            val scrollView = view as? ScrollView;
            scrollView?.let {
                applyInsetsPadding(it, 53, false);
            };

            // Lifecycle Observer
            this.addLifecycleObserver();

            // TopAppBar Synchronization
            this.observeTopAppBar(getViewModel(), (this.parentViewModelLazy as Lazy<*>).value as ActivityViewModel, false);

            // Event Collection: events are routed to this fragment's handleEvent
            this.collectEventsWhenStarted(getViewModel().uiEvents, ::handleEvent);

            // onActive also calls observeEvents, and the eventJob check turns the second call into
            // a no-op while the first collector is still active.
            this.observeEvents();

            // This refresh covers a page that is already visible when its view is created, because
            // setMenuVisibility skips its refresh while no view exists.
            if (this.isMenuVisible) {
                getViewModel().refreshTopAppBar();
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible);
        // The refresh runs only when the menu becomes visible and a view is in place, so hiding
        // the menu does nothing here.
        if (this.isAdded && this.getView() != null && menuVisible) {
            AppLogger.log("AddShelfFragment: setMenuVisibility(true) -> Updating TopAppBar");
            getViewModel().refreshTopAppBar();
        }
    }

    /**
     * The first call resolves the view model through the lazy, and later calls return the same
     * instance.
     */
    fun getViewModel(): TopAppBarViewModel {
        return (this.viewModelLazy as Lazy<*>).value as TopAppBarViewModel;
    }

    // Starts collecting the view model state unless a collection is still active.
    fun observeEvents() {
        val job = this.eventJob;
        if (job != null && job.isActive) return;

        // The collector is launched in the view lifecycle scope, so destroying the view cancels it
        // and the next call starts a fresh one. Each emitted state refreshes the app bar only
        // while the host's current fragment is this one, and a host that is not a
        // BSFragmentActivity never refreshes it.
        this.eventJob = getViewLifecycleOwner().lifecycleScope.launch {
            getViewModel().state.collect { if ((activity as? BSFragmentActivity)?.getCurFragment() == this@AddShelfFragment) getViewModel().refreshTopAppBar() }
        };
    }

    private fun handleEvent(action: AddShelfAction) {
        // Only ToUnpurchasedBooks is handled, and any other action is ignored.
        if (action == ToUnpurchasedBooks.INSTANCE) {
            ((this.settingsLazy as Lazy<*>).value as AccountActions).openSequelBooks();
        }
    }
}
