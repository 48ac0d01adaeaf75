/*
 * A singleton created lazily, once, under the class lock in getInstance. update stamps the
 * wall-clock milliseconds, so lastLaunchTime stays 0 until the first update.
 */
package app.prefs;

/**
 * The app's launch state: when one of its screens was last started. The search shelf updates it
 * when it is created; it is kept in memory only.
 */
public final class LaunchState {

    private static LaunchState instance = null;

    public long lastLaunchTime = 0L;

    private LaunchState() {
    }

    public static synchronized LaunchState getInstance() {
        if (instance == null) {
            instance = new LaunchState();
        }
        return instance;
    }

    public void update() {
        lastLaunchTime = System.currentTimeMillis();
    }
}
