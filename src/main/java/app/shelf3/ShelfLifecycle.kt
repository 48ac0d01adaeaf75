/*
 * Extension functions that tie observers and flow collection to a fragment's view lifecycle, so
 * each registration ends with the view and a recreated view needs a fresh call. Every function
 * reads viewLifecycleOwner at once, so it must run only after the fragment's view exists. The
 * trailing plain overloads forward to the extensions with the fragment as an explicit argument.
 */
package app.shelf3

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.collect.EventRouter
import app.observer.TopAppBarObserver
import jp.telbevo.reader.shelf.AbstractBSMainFragment
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import binding.ViewModelBinding
import app.topbar.TopAppBarController
import app.analytics.AnalyticsAction

/* =======================================================================
 * 役割: FragmentのライフサイクルにオブザーバーやFlow収集を紐付ける拡張関数群
 * ======================================================================= */

fun Fragment.addLifecycleObserver() {
    val lifecycleOwnerSource = this.viewLifecycleOwner.lifecycle
    val lifecycleOwnerProvider = app.compat.FragmentCallback(this, 11)
    val lifecycleOwnerObserver = app.observer.FragmentLifecycleObserver(this, lifecycleOwnerProvider)
    lifecycleOwnerSource.addObserver(lifecycleOwnerObserver)
}

fun observeShelfViewModel(fragment: AbstractBSMainFragment, viewModel: ViewModelBinding) {
    // Assigned before addObserver, which on an already started lifecycle delivers the missed
    // lifecycle events synchronously inside that call.
    fragment.shelfViewModel = viewModel
    val viewLifecycleOwnerSource = fragment.viewLifecycleOwner.lifecycle
    val viewLifecycleOwnerProvider = app.closure.SwitchLambda(29, fragment, viewModel)
    val viewLifecycleOwnerObserver = app.observer.FragmentLifecycleObserver(fragment, viewLifecycleOwnerProvider)
    viewLifecycleOwnerSource.addObserver(viewLifecycleOwnerObserver)
}

fun Fragment.observeTopAppBar(
    viewModel: TopAppBarController,
    topAppBarEventViewModel: AnalyticsAction,
    enabled: Boolean
) {
    val lifecycleOwnerSource = viewLifecycleOwner.lifecycle

    val lifecycleOwnerObserver = TopAppBarObserver(this, viewModel, topAppBarEventViewModel, enabled)
    lifecycleOwnerSource.addObserver(lifecycleOwnerObserver)
}

fun <T> Fragment.collectEventsWhenStarted(eventsFlow: SharedFlow<T>, callback: (T) -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts it
        // on the next start, so a SharedFlow without replay loses events emitted in between.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            eventsFlow.collect(EventRouter(this@collectEventsWhenStarted, callback))
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun syncEditMode(editMode: Boolean, viewModel: ViewModelBinding) {
    // Compares with the current value, so repeated calls with the same flag do nothing and only a
    // change runs the enter or exit path.
    if (editMode != viewModel.isEditMode.value) {
        if (editMode) {
            app.display.AppLogger.log("ElroVexSync: Syncing ViewModel (Edit ON)")
            viewModel.onEnterEditMode()
        } else {
            // On exit the view model must also be a TopAppBarController, because it is cast to
            // refresh the top bar, and any other type throws ClassCastException.
            app.display.AppLogger.log("ElroVexSync: Syncing ViewModel (Edit OFF)")
            viewModel.onExitEditMode()
            (viewModel as TopAppBarController).refreshTopAppBar()
        }
    }
}

/* The same calls in the form the screens use, with the fragment as the first argument. */

@JvmName("addLifecycleObserverOf")
fun addLifecycleObserver(fragment: Fragment) = fragment.addLifecycleObserver()

/**
 * The explicit JVM names keep these overloads from clashing with the extensions, which compile to
 * static methods with the same parameters.
 */
@JvmName("observeTopAppBarOf")
fun observeTopAppBar(
    fragment: Fragment,
    viewModel: TopAppBarController,
    topAppBarEventViewModel: AnalyticsAction,
    enabled: Boolean
) = fragment.observeTopAppBar(viewModel, topAppBarEventViewModel, enabled)

@JvmName("collectEventsWhenStartedOf")
fun <T> collectEventsWhenStarted(fragment: Fragment, eventsFlow: SharedFlow<T>, callback: (T) -> Unit) =
    fragment.collectEventsWhenStarted(eventsFlow, callback)
