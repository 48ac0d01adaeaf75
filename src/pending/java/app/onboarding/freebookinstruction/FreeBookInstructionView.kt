package app.onboarding.freebookinstruction

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import app.component.ActiveAware
import app.dispatch.ViewModelScope
import app.scoping.lazyFactory
import app.shared.SharedViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeBookInstructionFragment
import shelf.detail.config.ViewModelFactory

class FreeBookInstructionView(
    activity: BSFragmentActivity,
) : FreeBookInstructionFragment(-1, activity),
    ActiveAware {
    val scope by lazyFactory()
    /**
     * Built on first access, not thread-safe, so it should be read only from the main thread.
     */
    val viewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactory(15, this, FragmentDependencyProvider(this, 2)),
    )
    val delegate by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactory(14, this, FragmentDependencyProvider(this, 0)),
    )
    /**
     * Resolved lazily from the fragment scope, so the scope must exist before first access.
     */
    val presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED, FragmentDependencyProvider(this, 1))

    override val viewModelScope: ViewModelScope get() = scope

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The view may lack this id, hence the null-safe apply.
        val scrollView = view.findViewById<ScrollView>(R.id.text_content)
        scrollView?.apply {
            // Lets scrolled content draw into the padding instead of being cut off at it.
            clipToPadding = false
            com.bumptech.glide.c_2.k(scrollView, 37, false)
        }

        addLifecycleObserver()
        // Both casts fail at runtime if the factories return other types.
        observeTopAppBar(viewModel as FreeBookInstructionViewModel, delegate as SharedViewModel, true)

        // Events are collected only while the view is started, so an emission made while stopped
        // is not seen by this collector.
        collectEventsWhenStarted(
            (viewModel as FreeBookInstructionViewModel).eventFlow,
            this::handleEvent,
        )
    }
}
