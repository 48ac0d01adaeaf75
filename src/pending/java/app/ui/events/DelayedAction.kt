package app.ui.events

import K1.B0_2
import K1.G0_2
import U1.O_2
import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.lifecycle.b0_2
import app.storage.PreferenceManager2
import app.storage.BookDatabase
import app.storage.PreferenceKey
import app.storage.ReviewManager
import app.sync.callbacks.DispatchingCallback
import app.ui.listeners.ViewerController
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.salesforce.marketingcloud.InitializationStatus
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.events.Event
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.WhenReadyListener
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationOpenActivity
import com.salesforce.marketingcloud.pushfeature.push.PushManager
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.SFMCWorker
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleReadyListener
import io.buffer.ReadStateTracker
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.ref.Reference
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jp.telbevo.reader.shelf.AfterReadingActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import org.json.JSONException
import webpage.DelayedSwipeRefreshStopper

// One object serving several callback interfaces; [kind] selects the behaviour and [target] is its subject.
class DelayedAction(val target: Any?, val kind: Int) : K1.w_2, OnCompleteListener<Any?>,
    U4.e_2, G2.b_2, a4.b_2, androidx.swiperefreshlayout.widget.j_2, v5.a_2, Continuation<Any?, Any?>, MarketingCloudSdk.InitializationListener, MarketingCloudSdk.WhenReadyListener, WhenReadyListener, SFMCSdkReadyListener, r1.i_2, g6.b_2 {

    override fun ready(event: MarketingCloudSdk) = Event.a(target as Event, event)

    override fun ready(feature: PushFeature) = NotificationOpenActivity.k(target as NotificationOpenActivity, feature)

    override fun ready(sdk: SFMCSdk) = SFMCSdk.Companion.a(target as Array<com.salesforce.marketingcloud.sfmcsdk.components.events.Event>, sdk)

    override fun a(provider: v5.c_2) {
        // Kind 16 goes to the native component proxy, and every other kind treats target as a
        // remote config listener.
        if (kind == 16) CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider) else RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
    }

    override fun accept(obj: Any?) {
        val l = target as g5.u_2
        val pair = obj as u5.n_2
        // Nothing is displayed when l.c is null.
        l.c?.let {
            val ctx = pair.a; val h = l.a; it.displayMessage(ctx, q5.n_2(h.a, h.b, h.c, h.d, h.e, h.f, h.g, ctx, pair.b))
        }
    }

    override fun b(configuration: G2.a_2): G2.c_2 {
        val context = target as Context; val db = configuration.c; val cb = configuration.f as A2.u_2
        // A null or empty database name is rejected before any helper is built.
        if (db.isNullOrEmpty()) throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        return H2.j_2(context, db, cb, true, true)
    }

    override fun c(completer: r1.h_2): Any? = SFMCWorker.a(target as SFMCWorker, completer)

    override fun complete(status: InitializationStatus) = MarketingCloudConfig.a(target as ModuleReadyListener, status)

    override fun onApplyWindowInsets(view: View, insets: G0_2): G0_2 = when (kind) {
        2 -> {
            val g = target as N1.g_2
            val list = g.b
            val s: B0_2 = insets.a
            val ins = C1.c_2.b(s.f(519), s.f(64))
            val imeIns = C1.c_2.b(s.g(519), s.g(64))
            // Listeners are notified only when either inset value changed. The cached pair is
            // updated first, so each listener receives the new values.
            if (ins != g.c || imeIns != g.d) {
                g.c = ins; g.d = imeIns
                for (i in list.size - 1 downTo 0) { (list[i] as N1.c_2).run { c = ins; d = imeIns; c() } }
            }; insets
        }
        else -> { val vc = target as ViewerController; view.post(ErrorDialogRunnable(vc, 6)); insets }
    }

    private fun writeRequestBody(connection: HttpURLConnection, backend: Q3.c_2, request: n5.e_2) {
        // The body is gzip-compressed JSON, matching the Content-Encoding header. The writer is
        // flushed before the gzip stream closes, so buffered characters reach the compressor.
        connection.outputStream.use { os ->
            GZIPOutputStream(os).use { gzip ->
                val encoder: O_2 = backend.a
                val config = encoder.j as b5.d_2
                val json = b5.e_2(BufferedWriter(OutputStreamWriter(gzip)), config.a, config.b, config.c, config.d)
                json.h(request.j as R3.n_2)
                json.j()
                json.b.flush()
            }
        }
    }

    private fun parseResponse(connection: HttpURLConnection): Q3.b_2 {
        val code = connection.responseCode
        if (Log.isLoggable("TRuntime.CctTransportBackend", 4)) String.format("Status Code: %d", code)
        N4.b_2.n("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        N4.b_2.n("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        return when (code) {
            // A redirect carries the Location URL and a zero value.
            301, 302, 307 -> Q3.b_2(code, URL(connection.getHeaderField("Location")), 0L)
            200 -> {
                connection.inputStream.use { ins ->
                    val s = if ("gzip" == connection.getHeaderField("Content-Encoding")) GZIPInputStream(ins) else ins
                    s.use { Q3.b_2(code, null, R3.w_2.a(BufferedReader(InputStreamReader(it))).a) }
                }
            }
            else -> Q3.b_2(code, null, 0L)
        }
    }

    override fun f(args: B.w_2): Any? = when (kind) {
        15 -> CrashlyticsRegistrar.a(target as CrashlyticsRegistrar, args)
        // Kind 7 returns target unchanged.
        7 -> target
        else -> { val qualified = target as U4.r_2; e5.c_2(args.a(Context::class.java) as Context, (args.a(N4.h_2::class.java) as N4.h_2).e(), args.i(U4.r_2.a(e5.d_2::class.java)), args.e(B5.b_2::class.java), args.d(qualified) as Executor) }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // A failed task leaves reviewInfo null.
            5 -> { val r = target as ReviewManager; r.reviewInfo = if (task.isSuccessful) task.result as D4.b_2 else null }
            6 -> {
                val tracker = ReadStateTracker.getInstance((target as n5.e_2).k as AfterReadingActivity)
                val pm = PreferenceManager2.getInstance()
                var versionCode = tracker.versionCode
                val ref: Reference<*>? = ReadStateTracker.contextRef
                // While the stored context is still reachable, the tracker's version code is
                // replaced by N4.b_2.z().
                if (ref != null && ref.get() != null) { val context = ReadStateTracker.contextRef.get() as Context; versionCode = N4.b_2.z() }
                // When a review is due, already-read flags on every volume are cleared. The
                // version code is raised by one (12 becomes 13), reading_count is zeroed and
                // cancel_date is emptied, all saved in one commit.
                if (tracker.isReviewDue()) {
                    BookDatabase.getInstance().database.execSQL("update book_title_volume set check_already_read = 0")
                    versionCode++
                    pm.putInt("show_versioncode", versionCode, PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.putInt("reading_count", 0, PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.putString("cancel_date", "", PreferenceKey.GOOGLE_REVIEW_PREFERENCE); pm.commitPreferences(PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
                }
            }
            else -> PushManager.b(target as PushManager, task)
        }
    }

    override fun onRefresh() {
        val activity = target as WebPageViewComposeActivity
        val webView = activity.webView
        if (webView != null) webView.reload()
        // The stopper is launched even when there is no web view to reload.
        M8.y_2.t(b0_2.g(activity), null, null, DelayedSwipeRefreshStopper(activity, null), 3)
    }

    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(task: Task<Any?>): Any? = when (kind) {
        18 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
        19 -> Utils.a(target as CountDownLatch, task)
        20 -> CrashlyticsWorker.d(target as Runnable, task)
        else -> CrashlyticsWorker.e(target as SuccessContinuation<Any?, Any?>, task)
    }

    override fun d(): Any? = when (kind) {
        // Clearing the dropped counts and stamping the upload time share one transaction, so
        // either both happen or neither does.
        9 -> { val i = (target as Y3.h_2).i as Z3.i_2; val db = i.a(); db.beginTransaction(); try { db.compileStatement("DELETE FROM log_event_dropped").execute(); db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + i.j.d()).execute(); db.setTransactionSuccessful() } finally { db.endTransaction() }; null }
        10 -> {
            val i = target as Z3.c_2 as Z3.i_2; V3.a_2.e
            val metrics = g3.n_2(); metrics.a = null; metrics.b = ArrayList(); metrics.c = null; metrics.d = ""
            val hs = HashMap<String, HashMap<String, Long>>(); val db = i.a(); db.beginTransaction()
            // The transaction commits only if reading the rows through the callback does not
            // throw.
            try { val result = Z3.i_2.o(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", emptyArray<String>()), DispatchingCallback(i, hs, metrics, 6)) as V3.a_2; db.setTransactionSuccessful(); result } finally { db.endTransaction() }
        }
        11 -> {
            // Cutoff is now minus the retention period. For example, with now at 1_000_000 and l.d
            // at 600_000, events stamped before 400_000 go. Per-transport counts are recorded as
            // MESSAGE_TOO_OLD inside the same transaction as the delete, so they describe exactly
            // the removed rows.
            val i = target as Z3.d_2 as Z3.i_2; val cutoff = i.j.d() - i.l.d; val db = i.a(); db.beginTransaction()
            try {
                val cutoffArgs = arrayOf(cutoff.toString())
                db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", cutoffArgs).use { c -> while (c.moveToNext()) { val count = c.getInt(0); val name = c.getString(1); i.h(count, V3.c_2.MESSAGE_TOO_OLD, name) } }
                // Returns the number of deleted events.
                val deleted = db.delete("events", "timestamp_ms < ?", cutoffArgs); db.setTransactionSuccessful(); deleted
            } finally { db.endTransaction() }
        }
        else -> {
            val j = target as Y3.j_2; val db = (j.b as Z3.i_2).a(); db.beginTransaction()
            val backends = try {
                // DISTINCT lists each context once, however many events point at it. Null extras
                // stay null, and the rest are Base64-decoded with flags 0.
                val found = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", emptyArray<String>()).use { c -> val list = ArrayList<Any?>(); while (c.moveToNext()) { val ss = S3.i_2.a(); ss.I(c.getString(1)); ss.k = c4.a_2.b(c.getInt(2)); val ex = c.getString(3); ss.j = if (ex == null) null else Base64.decode(ex, 0); list.add(ss.h()) }; list }
                db.setTransactionSuccessful(); found
            } finally { db.endTransaction() }
            // Scheduling happens after the transaction has ended, so it never runs inside it.
            for (b in backends) j.c.a(b as S3.i_2, 1, false)
            null
        }
    }

    @Throws(IOException::class)
    fun sendRequest(request: n5.e_2): Q3.b_2 {
        val backend = target as Q3.c_2
        val url = request.i as URL
        if (Log.isLoggable("TRuntime.CctTransportBackend", 4)) String.format("Making request to: %s", url)
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms (30 s). The read timeout comes from backend.g.
        connection.connectTimeout = 30000; connection.readTimeout = backend.g; connection.doOutput = true
        // Redirects are not followed here, so parseResponse can hand a 301/302/307 and its
        // Location back to the caller.
        connection.instanceFollowRedirects = false; connection.requestMethod = "POST"; connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip"); connection.setRequestProperty("Content-Type", "application/json"); connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when request.k is non-null.
        request.k?.let { connection.setRequestProperty("X-Goog-Api-Key", it as String) }
        try {
            // ConnectException and UnknownHostException are IOExceptions, so they must be caught
            // before the IOException clause. Otherwise they would be reported as 400 instead of
            // 500. No exception from writing the body escapes this method.
            writeRequestBody(connection, backend, request)
        } catch (e: ConnectException) { if (Log.isLoggable("TRuntime.CctTransportBackend", 6)) {}; return Q3.b_2(500, null, 0L) }
        catch (e: UnknownHostException) { if (Log.isLoggable("TRuntime.CctTransportBackend", 6)) {}; return Q3.b_2(500, null, 0L) }
        catch (e: Z4.c_2) { if (Log.isLoggable("TRuntime.CctTransportBackend", 6)) {}; return Q3.b_2(400, null, 0L) }
        catch (e: IOException) { if (Log.isLoggable("TRuntime.CctTransportBackend", 6)) {}; return Q3.b_2(400, null, 0L) }
        // The response is read only after the body has been fully written and closed.
        return parseResponse(connection)
    }
}
