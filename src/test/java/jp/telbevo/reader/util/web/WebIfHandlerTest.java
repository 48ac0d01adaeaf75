/*
 * Checks that WebIfHandler turns the messages the JavaScript bridge posts into calls on the
 * listeners set on it. handler builds one whose user id listener and purchase listener each record
 * a tagged string in calls. Tests send messages, idle the main looper to deliver them and compare
 * the recorded list, whose order is the order of delivery.
 */
package jp.telbevo.reader.util.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the store and login pages call on the JS bridge reaches the screen's listeners. */
@RunWith(RobolectricTestRunner.class)
public class WebIfHandlerTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    private WebIfHandler handler() {
        // Made on the test thread, which under Robolectric runs the main looper, so its messages
        // run when that looper is idled.
        WebIfHandler handler = new WebIfHandler();
        handler.setOnSetUserIDListener(new WebIfHandler.OnSetUserIDListener() {
            @Override public void OnSetUserID(String id) { calls.add("id:" + id); }
            @Override public void OnSetUserID(String id, String message) { calls.add("id:" + id + "/" + message); }
            @Override public void OnSetUserInfo(String id, String identifier) { calls.add("info:" + id + "/" + identifier); }
        });
        handler.setOnPurchaseCompleteListener(() -> calls.add("purchase"));
        return handler;
    }

    @Test
    public void userIdFromTheLoginPageReachesTheUserIdListener() {
        WebIfHandler handler = handler();
        handler.sendMessage(handler.obtainMessage(WebIfHandler.WEB_IF_SETUID, "12345678"));
        // A two-element array of id and key reaches OnSetUserInfo, not the two-argument
        // OnSetUserID, as the expected info: entry shows.
        handler.sendMessage(handler.obtainMessage(WebIfHandler.WEB_IF_SETUID_KEY, new String[] {"87654321", "key"}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("id:12345678", "info:87654321/key"), calls);
    }

    @Test
    public void purchaseCompleteReachesThePurchaseListener() {
        WebIfHandler handler = handler();
        handler.sendMessage(handler.obtainMessage(WebIfHandler.WEB_IF_PURCHASECOMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("purchase"), calls);
    }
}
