/*
 * Shows the free-book instruction screen inside the activity's Koin fragment scope. The screen's
 * view model drives the top app bar together with the activity-wide delegate, and the fragment
 * turns the view model's events into back navigation. All of the wiring happens in onViewCreated,
 * after the superclass call.
 */
package app.onboarding.freebookinstruction

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import app.insets.applyInsetsPadding
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeBookInstructionFragment
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class FreeBookInstructionView(
    activity: BSFragmentActivity,
) : FreeBookInstructionFragment(-1, activity),
    AndroidScopeComponent {
    override val scope: Scope by fragmentScope()
    val viewModel: FreeBookInstructionViewModel by viewModel()
    internal val delegate: ActivityViewModel by activityViewModel()
    /**
     * Resolved from the fragment scope on first access, which is the first HelpPage event, not at
     * creation; provider kind 1 selects the back-key actions.
     */
    val presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED, FragmentDependencyProvider(this, 1))

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        val scrollView = view.findViewById<ScrollView>(R.id.text_content)
        // Null-safe: a layout without text_content skips the inset padding.
        scrollView?.apply {
            clipToPadding = false
            applyInsetsPadding(scrollView, 37, false)
        }

        addLifecycleObserver()
        observeTopAppBar(viewModel, delegate, true)

        // The bound method reference sends every collected event through handleEvent.
        collectEventsWhenStarted(
            viewModel.eventFlow,
            this::handleEvent,
        )
    }

    /** The bar's leading item goes back through the activity's back-key actions. */
    private fun handleEvent(event: Any?) {
        // Any other event value is ignored.
        when (event) {
            HelpPage -> (presenter as BackKeyActions).launchBackKey()
        }
    }
}
