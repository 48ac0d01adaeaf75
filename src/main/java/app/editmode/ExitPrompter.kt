/*
 * Turns the back button into a press-twice exit. The first press sets editMode and shows a short
 * toast built from two string resources. It also posts a ToastResetRunnable for this prompter to
 * the main looper after 2500 ms. A press while editMode is set cancels the toast and runs the
 * optional callback. It then broadcasts an intent whose action is the package name plus "endapp",
 * and finishes the activity. Exceptions from forceHide are swallowed, so finish() still runs.
 */
package app.editmode

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.base.ActivityContext
import toast.ui.ToastManager

class ExitPrompter(
    val activity: ActivityContext,
    val onExitCallback: (() -> Unit)?,
) {
    val handler = Handler(Looper.getMainLooper())
    var toast: Toast? = null
    var editMode = false

    fun onBackPressed() {
        val host = activity
        if (editMode) {
            toast?.cancel()
            toast = null
            onExitCallback?.invoke()

            val intent = Intent(host.packageName + "endapp")
            intent.putExtra("endapptrue", true)
            host.sendBroadcast(intent)

            try {
                ToastManager.getInstance().forceHide()
            } catch (e: Exception) {
            }
            host.finish()
        } else {
            editMode = true
            toast?.cancel()
            val string = host.getString(2131821165)
            val string2 = host.getString(2131820572)
            Toast.makeText(host, String.format(string, string2), 0).also { it.show(); toast = it }

            handler.postDelayed(ToastResetRunnable(this, 0), 2500L)
        }
    }
}
