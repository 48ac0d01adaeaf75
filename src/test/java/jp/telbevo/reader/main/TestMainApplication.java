package jp.telbevo.reader.main;

import app.storage.BookApi;

/**
 * Robolectric creates this in place of MainApplication for each test. On a device a process starts
 * with no store binding; here the singleton would keep the one an earlier test's application made.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        BookApi.instance = null;
        super.onCreate();
    }
}
