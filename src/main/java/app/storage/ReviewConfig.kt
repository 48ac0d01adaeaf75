/*
 * Packs several unrelated callbacks into one class whose two untyped slots change meaning by kind:
 * a scratch matrix and location array (kind 6), a Rect and ViewPager for insets (kind 10), a
 * cached File and FirebaseApp for the persisted installation (kind 16), or a review manager and
 * main Handler (kind 17). The kind 0 object from getInstance drives access errors: onDialogResult
 * stores the activity and routes an id to a toast, a sync dialog or handleAccessError.
 * handleAccessError and showErrorDialog post at most one dialog and record the code in static
 * fields until select clears them and finishes the stored activity. Installation state is written
 * as JSON through a temp file renamed into place and read back with defaults. mapPointsToAncestor
 * builds a view-to-window 4x4 matrix from the root down.
 */
package app.storage

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.firebase.FirebaseApp as AppHandle
import app.error.ErrorReporter
import androidx.core.graphics.Insets
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.graphics.Matrix as MatrixOps
import input.InputSession
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus
import com.google.firebase.installations.local.PersistedInstallationEntry as InstallationEntry
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity
import jp.telbevo.reader.shelf.ShelfUtil
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject
import auth.AuthErrorRunnable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import toast.ui.ToastManager
import ui.UIHelper

// One class backs several small callbacks; `kind` tells which role an instance plays.
// Kinds nothing in this tree builds, merged in from library internals (trace frames, rx observers,
// Glide source fetch, gRPC status, Room table callback, font results, Glide write locks, OkHttp
// request), are dropped: the real libraries in the pom hold that code.
class ReviewConfig(
    var kind: Int,
    var primary: Any?,
    var secondary: Any?,
) : InsetsListener, Saver<Any?, Any> {

    /**
     * Leaves both slots null; getInstance uses it for kind 0, whose secondary is filled later by
     * onDialogResult.
     */
    constructor(kind: Int) : this(kind, null, null)

    /** Kind 0: the activity the access-error dialogs are built on (their runnables read it). */
    @JvmField
    var context: Any? = null

    override fun toString(): String = when (kind) {
        else -> super.toString()
    }

    /**
     * fArr is reset first, so any values the caller passed in are discarded. The view chain is
     * then composed from the root down.
     */
    // Compose's CalculateMatrixToWindow interface is internal, so this is a plain member.
    fun calculateMatrixToWindow(view: View, fArr: FloatArray) {
        // Wrapping fArr does not copy it, so reset writes the identity into the caller's array,
        // which needs 16 entries.
        MatrixOps(fArr).reset()
        mapPointsToAncestor(view, fArr)
    }

    /**
     * primary must already hold a function of the scope and the value, set through the
     * three-argument constructor; anything else fails the cast.
     */
    override fun SaverScope.save(value: Any?): Any? {
        return (primary as (Any?, Any?) -> Any?).invoke(this, value)
    }

    /**
     * Mirror of save: secondary must hold the one-argument restore function.
     */
    override fun restore(other: Any): Any? {
        return (secondary as (Any?) -> Any?).invoke(other)
    }

    /**
     * Kind 17 holds the Play review manager in primary and a Handler bound to the main looper in
     * secondary (ReviewManager.reviewController).
     */
    constructor(manager: com.google.android.play.core.review.ReviewManager) : this(17, manager, Handler(Looper.getMainLooper()))

    /**
     * Only valid on kind 17 instances; any other primary fails the cast.
     */
    val manager: com.google.android.play.core.review.ReviewManager
        get() = primary as com.google.android.play.core.review.ReviewManager

    val handler: Any?
        get() = secondary

    /**
     * Kind 16: the installation file methods read the app from secondary and cache the target File
     * in primary.
     */
    constructor(value: AppHandle) : this(16, null, value)

    /**
     * Kind 10: the Rect is scratch space reused and overwritten by every onApplyWindowInsets call;
     * the ViewPager is the parent whose children receive insets.
     */
    constructor(k0: ViewPager) : this(10, Rect(), k0)

    /**
     * Kind 6: fArr is the scratch matrix used by mapPointsToAncestor, and the two-int array
     * receives the root view's window location.
     */
    constructor(fArr: FloatArray) : this(6, fArr, IntArray(2))

    /**
     * Returns the pager's insets with each system window side lowered to the smallest value any
     * child returned. Example: pager top 48, one child returns top 0 and another 48, so the
     * result's top is 0.
     */
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val valueReviewConfig: ViewGroup = secondary as ViewPager

        val insets: WindowInsetsCompat =
            ViewCompat.onApplyWindowInsets(v, windowInsets)
        // Insets already consumed skip the children and leave the Rect untouched.
        if (insets.isConsumed()) {
            return insets
        }
        val valueReviewConfig2 = primary as Rect
        valueReviewConfig2.left = insets.getSystemWindowInsetLeft()
        valueReviewConfig2.top = insets.getSystemWindowInsetTop()
        valueReviewConfig2.right = insets.getSystemWindowInsetRight()
        valueReviewConfig2.bottom = insets.getSystemWindowInsetBottom()
        // With no children the loop does nothing and the result repeats the pager's own system
        // window insets.
        val count = valueReviewConfig.getChildCount()
        var i = 0
        while (true) {
            if (i >= count) {
                break
            }
            // Each child receives the same original insets, not what an earlier child returned.
            val childInsets: WindowInsetsCompat =
                ViewCompat.dispatchApplyWindowInsets(valueReviewConfig.getChildAt(i), insets)
            valueReviewConfig2.left = min(childInsets.getSystemWindowInsetLeft(), valueReviewConfig2.left)
            valueReviewConfig2.top = min(childInsets.getSystemWindowInsetTop(), valueReviewConfig2.top)
            valueReviewConfig2.right = min(childInsets.getSystemWindowInsetRight(), valueReviewConfig2.right)
            valueReviewConfig2.bottom = min(childInsets.getSystemWindowInsetBottom(), valueReviewConfig2.bottom)
            i++
        }
        // The per-SDK builders (34, 30, 29, legacy) are internal to androidx.core;
        // WindowInsetsCompat.Builder picks the same one by SDK level.
        val builder = WindowInsetsCompat.Builder(insets)
        builder.setSystemWindowInsets(Insets.of(valueReviewConfig2.left, valueReviewConfig2.top, valueReviewConfig2.right, valueReviewConfig2.bottom))
        return builder.build()
    }

    companion object {
        @JvmField
        var instance: ReviewConfig? = null
        @JvmField
        var accessErrorShown = false
        @JvmField
        var errorCode: Int = 0
        @JvmField
        var errorMessage: String? = null

        @JvmStatic
        fun getErrorId(system: String): Int {
            // A non-numeric string throws NumberFormatException here; when
            // ErrorReporter.updateErrorCode returns false, a non-null saved code from
            // ErrorReporter replaces the parsed one.
            var lastErr = system.toInt()
            if (!ErrorReporter.updateErrorCode(lastErr.toString())) {
                val saved = ErrorReporter.getErrorCode()
                if (saved != null) {
                    lastErr = Integer.parseInt(saved)
                }
            }
            // Only the ten listed codes pass through; any other becomes 0. Example: with the
            // update accepted, "10010" returns 10010 and "404" returns 0.
            when (lastErr) {
                -1, 10005, 10010, 10600, 10605, 21001, 30000, 90000, 10602, 10603 -> {}
                else -> lastErr = 0
            }
            return lastErr
        }

        /**
         * Lazily creates a kind 0 instance under the class lock. select clears it, so
         * the next call builds a fresh one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ReviewConfig? {
            if (instance == null) {
                val created = ReviewConfig(0)
                created.secondary = null
                instance = created
            }
            return instance
        }
    }

    /**
     * Builds the File once under the instance lock and caches it in primary, named from the app's
     * persistenceKey: key k gives PersistedInstallation.k.json in the app's files directory.
     */
    fun getPersistedInstallationFile(): File {
        if (primary as File? == null) {
            synchronized(this) {
                if (primary as File? == null) {
                    val localContext =
                        secondary as AppHandle
                    // FirebaseApp's deleted check is private; getApplicationContext runs it.
                    val filesDir = localContext.applicationContext.getFilesDir()
                    val name = "PersistedInstallation." + (secondary as AppHandle).persistenceKey + ".json"
                    primary = File(filesDir, name)
                }
            }
        }
        return primary as File
    }

    /**
     * Every entry field is stored, the status as its enum ordinal, so readPersistedInstallation
     * can rebuild the status by index.
     */
    fun writePersistedInstallation(value: InstallationEntry) {
        try {
            JSONObject().apply {
                put("Fid", value.firebaseInstallationId)
                put("Status", value.registrationStatus.ordinal)
                put("AuthToken", value.authToken)
                put("RefreshToken", value.refreshToken)
                put("TokenCreationEpochInSecs", value.tokenCreationEpochInSecs)
                put("ExpiresInSecs", value.expiresInSecs)
                put("FisError", value.fisError)
            }.run {
                val values = secondary as AppHandle
                // FirebaseApp's deleted check is private; getApplicationContext runs it.
                val file = File.createTempFile("PersistedInstallation", "tmp", values.applicationContext.getFilesDir())
                FileOutputStream(file).apply {
                    write(this@run.toString().toByteArray(Charsets.UTF_8))
                    close()
                }
                if (!file.renameTo(getPersistedInstallationFile())) {
                    throw IOException("unable to rename the tmpfile to PersistedInstallation")
                }
            }
        }

        catch (e: JSONException) {}
        catch (e: IOException) {}
    }

    /**
     * A missing or unreadable file or invalid JSON becomes an empty object, so every field falls
     * back: null id, tokens and error, ATTEMPT_MIGRATION status and 0 times.
     */
    fun readPersistedInstallation(): InstallationEntry {
        lateinit var content: JSONObject
        val stream = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        try {
            FileInputStream(getPersistedInstallationFile()).use {
                while (true) {
                    val numRead: Int = it.read(buffer, 0, 16384)
                    // read returns -1 only at end of stream, so parsing waits until every
                    // 16384-byte chunk is buffered.
                    if (numRead < 0) {
                        content = JSONObject(stream.toString())
                        break
                    }
                    stream.write(buffer, 0, numRead)
                }
            }
        } catch (e: IOException) {
            content = JSONObject()
        } catch (e: JSONException) {
            content = JSONObject()
        }
        val fid = content.optString("Fid", null)
        val status = RegistrationStatus.ATTEMPT_MIGRATION
        // The stored ordinal indexes RegistrationStatus.values() below, so it must lie within the
        // enum's range.
        val ordinal = content.optInt("Status", status.ordinal)
        val authToken = content.optString("AuthToken", null)
        val refreshToken = content.optString("RefreshToken", null)
        val creationTime = content.optLong("TokenCreationEpochInSecs", 0L)
        val expiresIn = content.optLong("ExpiresInSecs", 0L)
        val fisError = content.optString("FisError", null)
        // The generated builder's setFlags bits are internal to AutoValue; the public builder
        // gets the same defaults first, then the stored values.
        val builder = InstallationEntry.builder()
        builder.setTokenCreationEpochInSecs(0L)
        builder.setRegistrationStatus(status)
        builder.setExpiresInSecs(0L)
        builder.setFirebaseInstallationId(fid)
        // Replaces the default status set three lines earlier with the stored one.
        builder.setRegistrationStatus(RegistrationStatus.values()[ordinal])
        builder.setAuthToken(authToken)
        builder.setRefreshToken(refreshToken)
        builder.setTokenCreationEpochInSecs(creationTime)
        builder.setExpiresInSecs(expiresIn)
        builder.setFisError(fisError)
        return builder.build()
    }

    /**
     * Codes 10005, 10010, 10602, 10605 and 21001 get a dialog built here; 30000 and 10600 or 10603
     * go through showErrorDialog with different button listeners; any other code does nothing.
     */
    fun handleAccessError(activity: Activity, err: Int, info: String?) {
        if (err != 10005 && err != 10010 && err != 10602 && err != 10605 && err != 21001) {
            if (err == 30000) {
                showErrorDialog(activity, err, info, DialogClickListener(this, 1), null)
                return
            }
            if (err == 10600 || err == 10603) {
                showErrorDialog(activity, err, null, DialogClickListener(this, 2), DialogClickListener(this, 0))
                return
            }
        } else {
            val listener = DialogClickListener(this, 0)
            // context is replaced even when a dialog is already showing.
            context = activity
            // accessErrorShown limits the app to one error dialog until select clears
            // it.
            if (!accessErrorShown) {
                val errMsg: String
                val titleResId: Int
                when (err) {
                    10005 -> {
                        // The message is the code's string resource followed by the code in
                        // parentheses, for 10005 the text then (10005); 10010 and 10605 share one
                        // message and title, as do 10602 and 21001.
                        errMsg = StringBuilder().append(activity.resources.getString(2131820643)).append("(").append(err.toString()).append(")").toString()
                        titleResId = 2131820716
                    }
                    10010, 10605 -> {
                        errMsg = StringBuilder().append(activity.resources.getString(2131820714)).append("(").append(err.toString()).append(")").toString()
                        titleResId = 2131820730
                    }
                    10602, 21001 -> {
                        errMsg = StringBuilder().append(activity.resources.getString(2131820623)).append("(").append(err.toString()).append(")").toString()
                        titleResId = 2131820633
                    }
                    else -> return
                }
                errorCode = err
                // Posted on CommonEnvironment's current activity, which need not be the activity
                // passed in.
                CommonEnvironment.activity.runOnUiThread(DialogOrRetryRunnable(this, titleResId, errMsg, listener))
                accessErrorShown = true
                val current = CommonEnvironment.activity
                // Only a viewer is told about the error; other activities get just the dialog.
                if (current is ViewerBaseActivity) {
                    current.setAccessErrContent(err)
                }
            }
        }
    }

    /**
     * Only 10600, 10603 and 30000 show a dialog. Other codes return early and leave the error
     * state unchanged, although context is still replaced.
     */
    fun showErrorDialog(
        activity: Activity, err: Int, info: String?,
        listener: DialogInterface.OnClickListener,
        warnOnError: DialogClickListener?
    ) {
        context = activity
        if (!accessErrorShown) {
            if (err != 10600 && err != 10603) {
                if (err != 30000) {
                    return
                }
                // The message is built from info, or from the code's digits when info is null.
                val authenticationMessage = ShelfUtil.getAuthenticationMessage(
                    activity,
                    info ?: err.toString()
                )
                val foreground = CommonEnvironment.activity
                // This runnable receives AccessErrorHandler's instance rather than this object.
                foreground.runOnUiThread(AuthErrorRunnable(AccessErrorHandler.getInstance(), authenticationMessage, listener, 1))
            } else {
                // 10600 and 10603 share one message; both listeners go to DispatchRunnable.
                val msg = StringBuilder().append(activity.resources.getString(2131820713)).append("(").append(err.toString()).append(")").toString()
                CommonEnvironment.activity.runOnUiThread(DispatchRunnable(this, msg, listener, warnOnError, 0))
            }
            // Recorded after posting for 30000, 10600 and 10603 alike; errorMessage is null
            // whenever handleAccessError made the call.
            errorCode = err
            errorMessage = info
            accessErrorShown = true
            val current = CommonEnvironment.activity
            if (current is ViewerBaseActivity) {
                current.setAccessErrContent(err)
            }
        }
    }

    /**
     * Clears every static error field and the singleton, so a later error can show a dialog again.
     * The current activity must be a ViewerBaseActivity, and secondary must hold an Activity. The
     * dialogs' buttons pick the result: 1 format, 2 recheck the service status, 3 log in again.
     */
    fun select(result: Int) {
        // The shared state is reset first, before any activity is called.
        errorCode = 0
        errorMessage = null
        accessErrorShown = false
        instance = null
        // secondary is filled only by onDialogResult and getInstance leaves it null, so on the
        // shared instance onDialogResult must run before select.
        val viewer = CommonEnvironment.activity as ViewerBaseActivity
        viewer.setAccessResult(result)
        viewer.setViewerEnd(true)
        (secondary as Activity).finish()
    }

    /**
     * The activity is stored in secondary so that select can later finish it. An id not
     * listed below does nothing.
     */
    fun onDialogResult(activity: FragmentActivity, err: Int, id: Int) {
        // id, not err, picks the branch; err is used only when id is 0.
        secondary = activity
        when {
            // Ids 1 and 2 show the same two-second toast and nothing else.
            id == 1 || id == 2 -> {
                val loadErrMsgKey = 2131820609
                val msg = CommonEnvironment.activity.getString(loadErrMsgKey)
                ToastManager.getInstance().showDuration(msg, true, 2000)
                return
            }
            // A viewer starts its sync dialog thread with err; any other activity gets a long
            // message dialog for err with empty text.
            id == 0 -> {
                if (activity is ViewerBaseActivity) {
                    activity.startSyncDialogThread(err, null, null)
                } else {
                    UIHelper.displayMsgLongDialog(err, "")
                }
                return
            }
            // An access-error code passed as id goes to handleAccessError, which then uses id as
            // the code.
            id == 10005 || id == 10010 || id == 10600 || id == 30000 || id == 10602 || id == 10603 || id == 10605 || id == 21001 -> {
                handleAccessError(activity, id, null)
                return
            }
            // -1 and 90000 show different toasts, each only while InputSession reports no input
            // started.
            id == -1 -> {
                if (!InputSession.getInstance().isBSInputStarted) {
                    val loadErrorMsgKey = 2131820609
                    val msg = CommonEnvironment.activity.getString(loadErrorMsgKey)
                    ToastManager.getInstance().showDuration(msg, true, 2000)
                }
            }
            id == 90000 ->
                if (!InputSession.getInstance().isBSInputStarted) {
                    val loadErrorMsgKey = 2131820786
                    val msg = CommonEnvironment.activity.getString(loadErrorMsgKey)
                    ToastManager.getInstance().showDuration(msg, true, 2000)
                }
        }
        return
    }

    /**
     * Recurses to the root first, so transforms apply from the window down: for each view its
     * negated scroll, then its offset (left and top in its parent, or window location at the
     * root), then its own matrix. Example: root at window (0, 50), child at left 10 with scrollY
     * 20 gives a net translation of (10, 30).
     */
    fun mapPointsToAncestor(view: View, fArr: FloatArray) {
        // The scratch array is written only after the recursive call returns, so one array serves
        // every level.
        val tmpMatrix = primary as FloatArray
        val parent = view.parent
        if (parent is View) {
            mapPointsToAncestor(parent, fArr)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            MatrixOps(tmpMatrix).reset()
            MatrixOps(tmpMatrix).translate(scrollX, scrollY)
            preTransform(fArr, tmpMatrix)
            val scrollX2 = view.left.toFloat()
            val scrollY2 = view.top.toFloat()
            MatrixOps(tmpMatrix).reset()
            MatrixOps(tmpMatrix).translate(scrollX2, scrollY2)
            preTransform(fArr, tmpMatrix)
        } else {
            // At the root, the window position stands in for left and top.
            val iArr = secondary as IntArray
            view.getLocationInWindow(iArr)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            MatrixOps(tmpMatrix).reset()
            MatrixOps(tmpMatrix).translate(scrollX, scrollY)
            preTransform(fArr, tmpMatrix)
            val scrollX2 = iArr[0].toFloat()
            val scrollY2 = iArr[1].toFloat()
            MatrixOps(tmpMatrix).reset()
            MatrixOps(tmpMatrix).translate(scrollX2, scrollY2)
            preTransform(fArr, tmpMatrix)
        }
        val matrix: Matrix = view.matrix
        // An identity matrix is skipped, since multiplying by it changes nothing.
        if (!matrix.isIdentity) {
            MatrixOps(tmpMatrix).setFrom(matrix)
            preTransform(fArr, tmpMatrix)
        }
    }

    // Compose's Matrix.preTransform is internal: the same product (fArr = other x fArr) through
    // the public timesAssign.
    private fun preTransform(fArr: FloatArray, other: FloatArray) {
        // other is copied so the product leaves the scratch matrix untouched; the result is then
        // copied back into fArr.
        val product = MatrixOps(other.copyOf())
        product.timesAssign(MatrixOps(fArr))
        product.values.copyInto(fArr)
    }
}
