/*
 * Invoking it finishes the held activity and returns Unit, so it fits any no-argument click
 * callback.
 */
package app.saveable

import android.app.Activity

/** Kind 3 is the licence list's close button: it finishes the activity. */
class ActivityAction(private val activity: Activity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        activity.finish()
        return Unit
    }
}
