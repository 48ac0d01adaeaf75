/*
 * Keeps a titles-read counter and a version threshold in the review preferences through
 * PreferenceManager2. getInstance records the caller's application context and reloads versionCode
 * on every call, so a newly stored threshold takes effect at the next call. markRead and reset
 * rewrite reading_count and commit at once. isReviewAvailable compares the installed version code,
 * found through the weakly held context, with versionCode.
 */
package io.buffer;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.lang.ref.WeakReference;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * Counts the titles the user opens for the first time, for the store review prompt: each one adds
 * one to reading_count, and the prompt may show from the app version stored as show_versioncode.
 * The values live in the review preference file.
 */
public final class ReadStateTracker {
    private static final PreferenceKey KEY = PreferenceKey.GOOGLE_REVIEW_PREFERENCE;
    private static ReadStateTracker instance;

    /** The application context of the last getInstance call. */
    public static WeakReference<Context> contextRef;

    /** The app version code from which the prompt may show (show_versioncode). */
    public int versionCode;

    private ReadStateTracker() {
    }

    public static synchronized ReadStateTracker getInstance(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        if (instance == null) {
            instance = new ReadStateTracker();
        }
        // An unset key gives 0, which any installed version code of 0 or more reaches.
        instance.versionCode = PreferenceManager2.getInstance().getInt2("show_versioncode", 0, KEY);
        return instance;
    }

    /** A title is counted once: only while its already-read flag is off. */
    public boolean shouldMarkRead(boolean alreadyRead) {
        return !alreadyRead;
    }

    /** Counts one more title read. */
    public void markRead() {
        PreferenceManager2 preferences = PreferenceManager2.getInstance();
        // A missing count reads as 0, so the first title stores 1.
        preferences.putInt("reading_count", preferences.getInt2("reading_count", 0, KEY) + 1, KEY);
        preferences.commitPreferences(KEY);
    }

    /** The prompt may show once the installed version has reached show_versioncode. */
    public boolean isReviewAvailable() {
        // With show_versioncode 118, an installed 120 gives true. Once the context is gone, the
        // installed code reads 0 and this gives false.
        return installedVersionCode() >= versionCode;
    }

    /** After the review flow the prompt is spent for this version when it was available. */
    public boolean isReviewDue() {
        return isReviewAvailable();
    }

    /** The user declined the prompt: counting starts again from zero. */
    public static void reset() {
        PreferenceManager2.getInstance().putInt("reading_count", 0, KEY);
        PreferenceManager2.getInstance().commitPreferences(KEY);
    }

    private static int installedVersionCode() {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            return 0;
        }
        try {
            // The long version code is narrowed to int before the comparison.
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
