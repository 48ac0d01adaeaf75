// Stand-in for the push SDK's entry point (the SDK, biz.quataren, is not served by any public
// registry): it keeps the app's settings, the device id and the receive status in the
// "quataren_push" preferences that QuataRenPushUtil and the SDK's messaging service read. No push
// server is contacted; a device id is made on the device when push starts.
package biz.quataren.push.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QuataRenPush {
    private static final String KEY_RECEIVE = "push_receive";
    private static final String KEY_CHANNEL_NAME = "channel_name";
    private static final String KEY_CHANNEL_DESCRIPTION = "channel_description";
    private static QuataRenPush instance;

    private Context context;
    private final List<ChangePushStatusListener> listeners = new ArrayList<>();

    public static synchronized QuataRenPush sharedInstance() {
        if (instance == null) {
            instance = new QuataRenPush();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("setAppInfor has not been called");
        }
        return QuataRenPushUtil.prefs(context);
    }

    public void setAppInfor(Context context, String appKey) {
        this.context = context.getApplicationContext();
        prefs().edit().putString(QuataRenPushUtil.KEY_APP_KEY, appKey).apply();
    }

    public void setNotificationChannel(String name, String description) {
        prefs().edit().putString(KEY_CHANNEL_NAME, name).putString(KEY_CHANNEL_DESCRIPTION, description).apply();
    }

    /** Registers the device: gives it an id once and keeps the class a notification opens. */
    public void startPush(String senderId, int smallIcon, int largeIcon, Class<?> callbackClass, String siteCode) {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getString(QuataRenPushUtil.KEY_DEVICE_ID, "").isEmpty()) {
            editor.putString(QuataRenPushUtil.KEY_DEVICE_ID, UUID.randomUUID().toString());
        }
        editor.putString(QuataRenPushUtil.KEY_CALLBACK_CLASS, callbackClass.getName());
        editor.putInt(QuataRenPushUtil.KEY_APP_STATUS, 1);
        editor.apply();
    }

    public String getDeviceID() {
        return QuataRenPushUtil.getDeviceUUID(context, prefs().getString(QuataRenPushUtil.KEY_APP_KEY, null));
    }

    public boolean getPushReceiveStatus() {
        return prefs().getBoolean(KEY_RECEIVE, true);
    }

    public void addChangePushStatusListener(ChangePushStatusListener listener) {
        listeners.add(listener);
    }

    /** Stores the new receive status and tells the listeners added for this change. */
    public void changePushReceiveStatus(boolean receive) {
        prefs().edit().putBoolean(KEY_RECEIVE, receive).apply();
        List<ChangePushStatusListener> notify = new ArrayList<>(listeners);
        listeners.clear();
        for (ChangePushStatusListener listener : notify) {
            listener.changeStatusSucceeded(false);
        }
    }
}
