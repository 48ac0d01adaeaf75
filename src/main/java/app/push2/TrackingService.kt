/*
 * Turns a Marketing Cloud push message into the PendingIntent launched when its notification is
 * tapped, using the message's action_type and action_url custom keys. A missing or blank type
 * opens MainActivity. An http(s) URL with type browser opens the device browser, and with type
 * webview opens RestartMainActivity carrying the URL; other types open MainActivity. When the URL
 * is missing or not http(s), the choice depends on whether this app's process is in the
 * foreground. createMainIntent is also exposed statically for other callers.
 */
package app.push2

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.startup.BasePermissionActivity
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationManager
import com.salesforce.marketingcloud.pushmodels.NotificationMessage
import jp.telbevo.reader.main.MainActivity
import jp.telbevo.reader.main.RestartMainActivity
import jp.telbevo.reader.util.web.WebViewUtil
import java.util.Locale

class TrackingService : NotificationManager.NotificationLaunchIntentProvider {
    override fun getNotificationPendingIntent(context: Context, notificationMessage: NotificationMessage): PendingIntent {
        // The message id's hash keeps PendingIntents of different messages apart, so
        // FLAG_UPDATE_CURRENT does not overwrite another notification's intent unless two ids
        // share a hash.
        val requestCode = notificationMessage.id.hashCode()
        val actionType = notificationMessage.customKeys["action_type"]
        val actionUrl = notificationMessage.customKeys["action_url"]


        // A null, empty or whitespace-only action_type skips URL handling entirely.
        val intent: Intent = if (actionType == null || actionType.isBlank()) {
            createMainIntent(context)
        } else {
            if (actionUrl != null && actionUrl.isNotBlank() &&
                actionUrl.lowercase(Locale.ENGLISH).let { lowerCaseUrl ->
                    lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")
                }
            ) {
                // アフリエイト
                val aiAdactionUrl = WebViewUtil.getURLwithAff(actionUrl)

                // Type names must match exactly, so "Browser" falls to the MainActivity branch.
                if (actionType == "browser") {
                    Intent(Intent.ACTION_VIEW, Uri.parse(aiAdactionUrl)).also {
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                } else if (actionType == "webview") {
                    Intent(Intent.ACTION_MAIN).also {
                        it.setClass(context, RestartMainActivity::class.java)
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // The affiliate-processed URL, not the raw action_url, is what
                        // RestartMainActivity receives.
                        it.putExtra("Extra_WebPageView_Url", aiAdactionUrl)
                    }
                } else {
                    // 対応していないアクションの場合は「MainActivity」へ
                    createMainIntent(context)
                }
            } else {
                // urlが無い、またはhttp(s)でない場合
                null
            } ?: if ((context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses
                    ?.find {
                        // Only a foreground entry whose process name equals the package name
                        // counts; if the ActivityManager or its process list is unavailable, the
                        // check yields null and MainActivity is used.
                        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && it.processName == context.packageName
                    } != null
            ) {
                // アプリ起動状態の場合は内部処理等の関係もあるので「BasePermissionActivity」にとばす
                Intent(context, BasePermissionActivity::class.java).also {
                    it.setPackage(context.packageName)
                    // CLEAR_TOP removes activities above an existing BasePermissionActivity in the
                    // task instead of stacking another copy.
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            } else {
                // アプリ未起動の場合は普通に「MainActivity」へ
                createMainIntent(context)
            }
        }
        // Android 12 and later require a mutability flag; IMMUTABLE stops other apps from filling
        // in the intent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        @JvmStatic
        fun createMainIntent(context: Context): Intent = Intent(context, MainActivity::class.java).also {
            it.action = Intent.ACTION_MAIN
            it.addCategory(Intent.CATEGORY_LAUNCHER)
            it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
