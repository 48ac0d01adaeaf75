/*
 * Reacts to a finished Play review task and to a swipe-refresh gesture. onComplete branches on
 * kind: kind 5 stores the task's ReviewInfo on a ReviewManager, and kind 6 resets read-tracking
 * state once a review is due. onRefresh ignores kind, reloads the page's web view and then starts
 * the refresh stopper.
 */
package app.ui.events

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.review.ReviewDialogHolder
import com.google.android.play.core.review.ReviewInfo
import app.storage.BookDatabase
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import app.storage.ReviewManager
import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import androidx.core.content.pm.PackageInfoCompat
import io.buffer.ReadStateTracker
import java.lang.ref.Reference
import jp.telbevo.reader.shelf.AfterReadingActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import kotlinx.coroutines.launch
import webpage.delayedSwipeRefreshStopper

// One object serving several callback interfaces; [kind] selects the behaviour and [target] is its
// subject. (The library callbacks R8 had merged into this class stay in their libraries.)
class DelayedAction(val target: Any?, val kind: Int) : OnCompleteListener<Any?>, SwipeRefreshLayout.OnRefreshListener {

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // A failed task sets reviewInfo to null, so an earlier value is not kept.
            5 -> { val r = target as ReviewManager; r.reviewInfo = if (task.isSuccessful) task.result as ReviewInfo else null }
            6 -> {
                // target must be a ReviewDialogHolder whose activity is an AfterReadingActivity,
                // or the casts throw ClassCastException.
                val tracker = ReadStateTracker.getInstance((target as ReviewDialogHolder).activity as AfterReadingActivity)
                val pm = PreferenceManager2.getInstance()
                // The tracker's version code is the fallback when no stored context is reachable.
                var versionCode = tracker.versionCode
                val ref: Reference<*>? = ReadStateTracker.contextRef
                // While the stored context is still reachable, the tracker's version code is
                // replaced by the installed app's version code.
                if (ref != null && ref.get() != null) { val context = ReadStateTracker.contextRef.get() as Context; versionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt() }
                // When a review is due, every row's check_already_read flag is cleared and the
                // version code plus one is saved. For example, an installed code of 120 is stored
                // as show_versioncode 121.
                if (tracker.isReviewDue()) {
                    BookDatabase.getInstance().database.execSQL("update book_title_volume set check_already_read = 0")
                    versionCode++
                    pm.putInt("show_versioncode", versionCode, PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.putInt("reading_count", 0, PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.putString("cancel_date", "", PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.commitPreferences(PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
                }
            }
        }
    }

    override fun onRefresh() {
        // target must be a WebPageViewComposeActivity.
        val activity = target as WebPageViewComposeActivity
        val webView = activity.webView
        // With no web view the reload is skipped, but the stopper below is still launched.
        if (webView != null) webView.reload()
        // The coroutine runs in the activity's lifecycleScope, so it is cancelled when that
        // lifecycle is destroyed.
        activity.lifecycleScope.launch { delayedSwipeRefreshStopper(activity) }
    }
}
