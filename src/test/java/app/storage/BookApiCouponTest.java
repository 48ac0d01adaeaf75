/*
 * Checks how BookApi.applyCoupon sets the stored coupon mode for the book with title 1000, volume
 * 1. book builds that ViewerBook, and storedState reads the mode from the coupon preferences,
 * returning -1 if it was never written. One test covers a server answer with no offer and a mode
 * that ages out when no server answers. The other gives the server a coupon.tsv row for the book
 * and checks that the mode becomes 1 and that the offer is saved.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.afterreading.ViewerBook;
import app.prefs.CouponPreferences;
import jp.telbevo.reader.model.BookTitleModel;
import stubs.store.StoreServer;

/** The coupon offer is asked of the store for the opened book; the answer sets the coupon mode. */
@RunWith(RobolectricTestRunner.class)
public class BookApiCouponTest {

    private static ViewerBook book() {
        BookTitleModel model = new BookTitleModel();
        model.setTitleID("1000");
        model.setVolNo("1");
        return new ViewerBook(model);
    }

    /**
     * The -1 default is none of the asserted states, so each assertion shows that applyCoupon
     * wrote the mode.
     */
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
        // Mode 1 with an old start date is saved first, giving the three-day rule a running coupon
        // mode to end.
        prefs.couponModeState = 1;
        prefs.setCouponModeStartDate("2020-01-01 00:00:00");
        prefs.save();
        BookApi.applyCoupon(book());
        assertEquals(2, storedState());
    }

    @Test
    public void aCouponInTheStoresDataStartsCouponModeWithItsOffer() throws Exception {
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        // a data folder whose coupon.tsv offers a coupon on 1000/1
        Path data = Files.createTempDirectory("store");
        // The header line names the columns; the row offers id 7 on title 1000, volume 1, with
        // blank fields left empty between the tabs.
        Files.writeString(data.resolve("coupon.tsv"), "title_id\tvol_no\toffer_id\toffer_name\toffer_start\toffer_end\toffer_value"
                + "\toffer_unit\toffer_price\tprice\tdiscount_price\tdiscount_end_date\tui_label\tcomment\tstop_flg\n"
                + "1000\t1\t7\t初回クーポン\t\t\t50\t1\t250\t500\t250\t\t\t\t0\n");
        StoreServer.start(data.toFile());

        BookApi.applyCoupon(book());

        assertEquals(1, storedState());
        CouponPreferences prefs = CouponPreferences.getInstance();
        // load re-reads the stored preferences, so the fields show what applyCoupon saved and not
        // what the instance held before.
        prefs.load();
        assertEquals(7, prefs.offerId);
        assertEquals("初回クーポン", prefs.offerName);
    }
}
