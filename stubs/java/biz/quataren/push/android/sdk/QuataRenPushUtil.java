// Stand-in for the push SDK's helper class (the SDK, biz.quataren, is not served by any public
// registry): the SDK's values live in the "quataren_push" preferences that its service reads.
package biz.quataren.push.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QuataRenPushUtil {
    static final String PREFS = "quataren_push";
    static final String KEY_APP_KEY = "app_key";
    static final String KEY_APP_STATUS = "app_status";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_PUSH_TOKEN = "push_token";
    static final String KEY_CALLBACK_CLASS = "callback_class";
    static final String KEY_CALLBACK_SERVICE = "callback_service";
    static final String KEY_CALLBACK_JOB_SERVICE = "callback_job_service";
    private static final String TAG = "QuataRenPush";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAppTrackingKey(Context context) {
        return prefs(context).getString(KEY_APP_KEY, null);
    }

    public static int getAppStatus(Context context) {
        return prefs(context).getInt(KEY_APP_STATUS, 0);
    }

    public static String getDeviceUUID(Context context, String appKey) {
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public static void savePushToken(Context context, String token) {
        prefs(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    public static String getPushToken(Context context) {
        return prefs(context).getString(KEY_PUSH_TOKEN, null);
    }

    public static String getPushCallbackClassName(Context context) {
        return prefs(context).getString(KEY_CALLBACK_CLASS, "");
    }

    public static Class<?> getPushCallbackServiceClass(Context context) {
        return classFor(prefs(context).getString(KEY_CALLBACK_SERVICE, null));
    }

    public static Class<?> getPushCallbackJobServiceClass(Context context) {
        return classFor(prefs(context).getString(KEY_CALLBACK_JOB_SERVICE, null));
    }

    private static Class<?> classFor(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static StringBuilder encodeParams(List<QuatarenPushParams> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (QuatarenPushParams p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
        }
        return sb;
    }

    public static void quataRenPushLog(String message) {
        Log.d(TAG, message);
    }

    public static void quataRenPushWaring(String message, Throwable e) {
        Log.w(TAG, message, e);
    }
}
