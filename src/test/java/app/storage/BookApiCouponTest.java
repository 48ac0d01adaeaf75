package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.afterreading.ViewerBook;
import app.prefs.CouponPreferences;
import jp.telbevo.reader.model.BookTitleModel;
import stubs.store.StoreServer;

/** J30: the coupon offer is asked of the store for the opened book; the answer sets the coupon mode. */
@RunWith(RobolectricTestRunner.class)
public class BookApiCouponTest {

    private static ViewerBook book() {
        BookTitleModel model = new BookTitleModel();
        model.setTitleID("1000");
        model.setVolNo("1");
        return new ViewerBook(model);
    }

    private static int storedState() {
        return PreferenceManager2.getInstance().getInt2("coupon_mode_state", -1, PreferenceKey.COUPON_PREFERENCE);
    }

    @Test
    public void storeWithoutOfferEndsCouponModeAndThreeDaysEndIt() throws Exception {
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        // the stand-in store answers available=0: coupon mode ends for good
        StoreServer.start();
        BookApi.applyCoupon(book());
        assertEquals(2, storedState());

        // with no store to ask, a coupon mode started more than three days ago still ends
        StoreServer.start().stop();
        CouponPreferences prefs = CouponPreferences.getInstance();
        prefs.couponModeState = 1;
        prefs.setCouponModeStartDate("2020-01-01 00:00:00");
        prefs.save();
        BookApi.applyCoupon(book());
        assertEquals(2, storedState());
    }
}
