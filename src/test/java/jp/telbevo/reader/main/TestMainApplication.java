/*
 * Resets two pieces of process-wide state before the real MainApplication start-up runs for each
 * Robolectric test.
 */
package jp.telbevo.reader.main;

import app.storage.BookApi;

/**
 * Robolectric creates this in place of MainApplication for each test. On a device a process starts
 * with no store binding; here the singleton would keep the one an earlier test's application made.
 * A device's runtime always has a default uncaught-exception handler (it ends the app's process);
 * without one, Crashlytics' handler ends the whole test JVM on a background thread's exception.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        // Nulled before super.onCreate, so the start-up below creates its own binding instead of
        // reusing the earlier one.
        BookApi.instance = null;
        // Installed only when no handler is set, so one already in place is kept; this one prints
        // the stack trace instead of ending the JVM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        super.onCreate();
    }
}
