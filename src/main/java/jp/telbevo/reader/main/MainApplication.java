/*
 * Holds process-wide state in static fields so code outside an activity can reach it. onCreate
 * stores the application context in both context fields and registers this object for activity
 * lifecycle callbacks. It then starts the preference manager and replaces any running Koin
 * container with one built by AppKoinInitializer. From then on the callbacks keep the
 * started-activity count, the background flag, the last resumed activity and the list of live
 * activity class names in step with the system. dismissRestartDialogs closes every dialog that
 * callers have put into restartDialogs and empties the list.
 */
package jp.telbevo.reader.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.di2.AppKoinInitializer;
import app.storage.PreferenceManager2;

import kotlin.Unit;

import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.context.GlobalContext;

/**
 * The Application: keeps the application context, the activity in front and the names of the
 * activities alive for the code that runs outside an activity, and starts Koin.
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /** アプリケーションコンテキスト */
    public static Context appContext;
    /** アプリケーションコンテキスト(appContext と同じ) */
    public static Context context;
    /** 前面のActivity(再開された最後のActivity、破棄されるとnull) */
    public static Activity currentActivity;
    /** 生成済みで破棄されていないActivityのクラス名 */
    public static final List<String> activityNames = new ArrayList<>();
    /** 表示中の再起動ダイアログ */
    public static final List<Dialog> restartDialogs = new ArrayList<>();

    /** どのActivityも開始されていない間 true */
    public boolean isInBackground = true;
    /**
     * Count of activities between onActivityStarted and onActivityStopped. isInBackground turns
     * true when it reaches zero, and it is clamped at zero so a stop without a matching start
     * cannot drive it negative.
     */
    private int startedCount = 0;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 表示中の再起動ダイアログをすべて閉じる
     */
    public static void dismissRestartDialogs() {
        for (Dialog dialog : restartDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared after the loop, so every listed dialog is dropped from the list, including ones
        // that were already hidden.
        restartDialogs.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        context = appContext;
        registerActivityLifecycleCallbacks(this);
        // The splash screen reads and writes preferences before the bootstrap starts the services.
        PreferenceManager2.getInstance().start(this);
        // A new Application (as each Robolectric test makes one) replaces the container of the last.
        GlobalContext.INSTANCE.stopKoin();
        DefaultContextExtKt.startKoin(koinApplication -> {
            new AppKoinInitializer(this, 1).invoke(koinApplication);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // One entry is added per instance, so two live instances of the same class give two equal
        // names. remove in onActivityDestroyed drops only one of them.
        activityNames.add(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isInBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0) {
            startedCount = 0;
            isInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityNames.remove(activity.getClass().getName());
        // Cleared only when the destroyed activity is the stored one, so a late destroy of an
        // older activity keeps the newer front activity.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
