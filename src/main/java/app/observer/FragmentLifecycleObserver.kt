package app.observer

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Attached to a fragment's view lifecycle: when the view is created it registers a back-press
 * callback with the activity that hands itself to onBackPressed; the dispatcher drops it again when
 * the view is destroyed.
 */
class FragmentLifecycleObserver(
    private val fragment: Fragment,
    private val onBackPressed: (OnBackPressedCallback) -> Any?,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        fragment.requireActivity().onBackPressedDispatcher.addCallback(owner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed(this)
            }
        })
    }
}
