/*
 * Turns a back press into either the shelf activity's own back-key handling or an ordinary
 * dispatcher back press; invoke behaves the same for every kind.
 */
package app.compat

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import jp.telbevo.reader.shelf.BSFragmentActivity

/**
 * The back-press handler a screen fragment registers through addLifecycleObserver (kind 11): the
 * shelf activity takes the back key itself; any other activity gets the back press with this
 * callback switched off, so the dispatcher does not come back here, and it is switched on again
 * while the fragment is still resumed.
 */
class FragmentCallback(val fragment: Fragment, val kind: Int) : (OnBackPressedCallback) -> Any? {
    override fun invoke(callback: OnBackPressedCallback): Any? {
        val activity = fragment.requireActivity()
        if (activity is BSFragmentActivity) {
            activity.onBackKeyPressed()
        } else {
            // Switched off first so the dispatcher's onBackPressed skips this callback and passes
            // the press on, instead of calling invoke again.
            callback.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
            // Switched back on only while the fragment is still resumed; if the press paused or
            // removed it, the callback stays off.
            if (fragment.isResumed) callback.isEnabled = true
        }
        return Unit
    }
}
