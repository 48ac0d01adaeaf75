/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. A message without the "1"
 * marker is dropped. Otherwise the raw payload can go to a callback the host registers, through a
 * started service below API 26 or a scheduled job from API 26 on. Unless the silent flag is set, a
 * plain or rich notification follows, chosen by API level and whether content_flg is present. A
 * new token is stored and, once a device id has been saved, POSTed with the app key and device
 * UUID. Settings and logging go through QuataRenPushUtil.
 */
package biz.quataren.push.android.sdk;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuataRenPushFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Sends the form-encoded fields c, a, ak, du and tk to the push server in one blocking POST.
     * Every listed exception is logged and swallowed, so the caller carries on whatever happens.
     */
    private static void refreshPushToken(Context context, String appKey) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://p.app-visor.com/").openConnection();
            httpURLConnection.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply comes back as the response code and
            // counts as success in the check below.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            // Both timeouts are 100 seconds; running out raises SocketTimeoutException, which is
            // caught below.
            httpURLConnection.setConnectTimeout(100000);
            httpURLConnection.setReadTimeout(100000);
            String deviceUUID = QuataRenPushUtil.getDeviceUUID(context, appKey);
            ArrayList arrayList = new ArrayList();
            arrayList.add(new QuatarenPushParams("c", "user"));
            arrayList.add(new QuatarenPushParams("a", "refreshToken"));
            arrayList.add(new QuatarenPushParams("ak", appKey));
            arrayList.add(new QuatarenPushParams("du", deviceUUID));
            // The token is read back from storage, not passed in, so it must be saved first;
            // onNewToken saves it before calling here.
            arrayList.add(new QuatarenPushParams("tk", QuataRenPushUtil.getPushToken(context)));
            StringBuilder encodeParams = QuataRenPushUtil.encodeParams(arrayList);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            PrintStream printStream = new PrintStream(outputStream);
            printStream.print(encodeParams);
            printStream.flush();
            printStream.close();
            outputStream.close();
            // This call waits for the server's reply; the body was written and closed just above.
            int responseCode = httpURLConnection.getResponseCode();
            httpURLConnection.disconnect();
            QuataRenPushUtil.quataRenPushLog("communication completely with status code: %d" + responseCode);
            // Only 500 to 599 counts as failure. For example, 404 is logged as a success.
            if (responseCode < 500 || responseCode > 599) {
                QuataRenPushUtil.quataRenPushLog("synchronize user properties succeed.");
            } else {
                QuataRenPushUtil.quataRenPushLog("synchronize user properties failed. Error code:" + responseCode);
            }
        } catch (UnsupportedEncodingException e) {
            QuataRenPushUtil.quataRenPushWaring("UnsupportedEncodingException", e);
        } catch (SocketTimeoutException e) {
            QuataRenPushUtil.quataRenPushWaring("SocketTimeoutException", e);
        } catch (UnknownServiceException e) {
            QuataRenPushUtil.quataRenPushWaring("UnknownServiceException", e);
        } catch (IOException e) {
            QuataRenPushUtil.quataRenPushWaring("IOException", e);
        } catch (IllegalArgumentException e) {
            QuataRenPushUtil.quataRenPushWaring("IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            QuataRenPushUtil.quataRenPushWaring("IllegalStateException", e);
        }
    }

    /**
     * Copies every payload entry into the intent's extras and adds a boolean "quataren_push" true.
     * If no callback service class is configured, it only logs.
     */
    private void startBackgroundService(Context context, Map<String, String> map) {
        Class<?> pushCallbackServiceClass = QuataRenPushUtil.getPushCallbackServiceClass(context);
        if (pushCallbackServiceClass == null) {
            QuataRenPushUtil.quataRenPushLog("callBackService is empty to launch background service.");
            return;
        }
        Intent intent = new Intent();
        for (String next : map.keySet()) {
            intent.putExtra(next, map.get(next));
        }
        intent.putExtra("quataren_push", true);
        intent.setFlags(67108864);
        intent.setClass(context, pushCallbackServiceClass);
        startService(intent);
    }

    /**
     * Copies the payload as strings into a PersistableBundle. The job runs between 3 and 10
     * seconds later and has a network requirement. The job id is always 0, so scheduling again
     * replaces a pending job with the same id.
     */
    private void startJobService(Context context, Map<String, String> map) {
        Class<?> pushCallbackJobServiceClass = QuataRenPushUtil.getPushCallbackJobServiceClass(context);
        if (pushCallbackJobServiceClass == null) {
            QuataRenPushUtil.quataRenPushLog("callBackService is empty to launch job service.");
            return;
        }
        PersistableBundle persistableBundle = new PersistableBundle();
        for (String next : map.keySet()) {
            persistableBundle.putString(next, map.get(next));
        }
        ((JobScheduler) getSystemService("jobscheduler")).schedule(new JobInfo.Builder(0, new ComponentName(this, pushCallbackJobServiceClass)).setMinimumLatency(3000).setOverrideDeadline(10000).setRequiredNetworkType(1).setExtras(persistableBundle).build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        QuataRenPushUtil.quataRenPushLog("onMessageReceived");
        Map<String, String> data = remoteMessage.getData();
        String quatarenPush = data.get("quataren_push");
        // The marker must be exactly "1"; a missing or different value ends processing here.
        if (quatarenPush == null || !quatarenPush.equals("1")) {
            QuataRenPushUtil.quataRenPushLog("ignore message which is not came from quataren.");
            return;
        }
        if (remoteMessage.getNotification() != null) {
            QuataRenPushUtil.quataRenPushLog("Message Notification Body: " + remoteMessage.getNotification());
        }
        // Only w, x, y, z and cs are passed to the notification, and absent keys are stored as
        // null values. Callbacks, by contrast, get the full data map.
        HashMap hashMap = new HashMap();
        String paramW = data.get("w");
        String paramX = data.get("x");
        String paramY = data.get("y");
        String paramZ = data.get("z");
        String paramCs = data.get("cs");
        hashMap.put("w", paramW);
        hashMap.put("x", paramX);
        hashMap.put("y", paramY);
        hashMap.put("z", paramZ);
        hashMap.put("cs", paramCs);
        String title = data.get("title");
        String message = data.get("message");
        String paramC = data.get("c");
        String paramU = data.get("u");
        Context applicationContext = getApplicationContext();
        String contentFlg = data.get("content_flg");
        String contentUrl = data.get("content_url");
        // The containsKey check keeps the equals call off a missing key; only the exact value "1"
        // enables vibration.
        boolean vibration = data.containsKey("vibration") && data.get("vibration").equals("1");
        // This runs before the silent check, so silent messages still reach the host callback.
        if ("1".equals(data.get("quataren_bn"))) {
            // Android 8.0 (API 26) limits starting background services, so from 26 a scheduled job
            // is used instead.
            if (QuataRenPushSetting.thisApiLevel < 26) {
                startBackgroundService(applicationContext, data);
            } else {
                startJobService(applicationContext, data);
            }
        }
        // quataren_sn set to "1" means silent: callbacks may run but no notification is shown.
        if ("1".equals(data.get("quataren_sn"))) {
            return;
        }
        String pushCallbackClassName = QuataRenPushUtil.getPushCallbackClassName(applicationContext);
        // A plain notification is shown when the API level is below 16 or content_flg is missing.
        // Otherwise the API level picks a rich variant. For example, API 30 with content_flg set
        // takes the job-service variant.
        if (QuataRenPushSetting.thisApiLevel < 16 || contentFlg == null) {
            Class<?> cls;
            try {
                // An unknown class name leaves cls null, and the plain notification is still
                // shown.
                cls = Class.forName(pushCallbackClassName);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
            QuatarenPushNotification.showNotification(title, message, applicationContext, cls, paramC, hashMap, vibration, (NotificationManager) getSystemService("notification"), paramU);
        } else if (QuataRenPushSetting.thisApiLevel < 26) {
            QuatarenPushNotification.showRichNotification(title, message, applicationContext, pushCallbackClassName, paramC, hashMap, vibration, contentFlg, contentUrl, paramU, this);
        } else {
            QuatarenPushNotification.showRichNotificationWithJobService(title, message, applicationContext, pushCallbackClassName, paramC, hashMap, vibration, contentFlg, contentUrl, paramU, this);
        }
    }

    @Override
    public void onNewToken(String token) {
        QuataRenPushUtil.quataRenPushLog("Refreshed token.");
        Context applicationContext = getApplicationContext();
        String appTrackingKey = QuataRenPushUtil.getAppTrackingKey(applicationContext);
        if (appTrackingKey != null) {
            if (QuataRenPushUtil.getAppStatus(applicationContext) == 3) {
                QuataRenPushUtil.quataRenPushLog("AppStatus is KL, can't send appInfor to server.");
                return;
            }
            QuataRenPushUtil.savePushToken(applicationContext, token);
            // The server is only told about the token once a device_id has been stored; before
            // that, the token is just saved locally.
            if (!applicationContext.getSharedPreferences("quataren_push", 0).getString("device_id", "").equals("")) {
                refreshPushToken(applicationContext, appTrackingKey);
            }
        }
    }
}
