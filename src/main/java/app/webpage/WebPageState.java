/*
 * One eagerly created instance carries the reload flag; lastUrl is static, so it is shared without
 * that instance.
 */
package app.webpage;

/**
 * The web page state that outlives one page screen: whether a reload waits for the return from
 * the viewer, and the last URL shown. The shelf clears both when a viewer ends.
 */
public final class WebPageState {
    private static final WebPageState instance = new WebPageState();

    public static String lastUrl;

    public boolean isReloadPending;

    public static WebPageState getInstance() {
        return instance;
    }
}
