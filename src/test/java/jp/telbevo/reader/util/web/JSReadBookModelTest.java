/*
 * Checks which shelf JSReadBookModel picks from the query of a read URL, which parse builds on a
 * fixed scheme and host. order_group outranks sample, and sample sends a titled book to the sample
 * shelf. free_reading counts only when it is 1, and a URL with neither title nor volume stays on
 * FIRST_SHELF whatever flags it carries.
 */
package jp.telbevo.reader.util.web;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.startup.ShelfOrigin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store page's "read" scheme URL decides which shelf the book goes to. */
@RunWith(RobolectricTestRunner.class)
public class JSReadBookModelTest {
    private static JSReadBookModel parse(String query) {
        return new JSReadBookModel(Uri.parse("telbevoreader://read?" + query));
    }

    @Test
    public void sampleFlagSendsTheBookToTheSampleShelf() {
        JSReadBookModel model = parse("title_id=123&vol_no=4&sample=1");
        assertEquals(ShelfOrigin.SAMPLE_SHELF, model.getShelfType());
        assertEquals("123", model.getTitleId());
        assertEquals("4", model.getVolNo());
    }

    @Test
    public void orderGroupWinsOverSampleAndFreeReading() {
        assertEquals(ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF,
                parse("title_id=1&order_group=g7&sample=1").getShelfType());
        assertEquals(ShelfOrigin.FREE_READING, parse("title_id=1&free_reading=1").getShelfType());
        // free_reading=true is not taken as the flag: only 1 selects FREE_READING, so the titled
        // book falls to DOWNLOAD_SHELF.
        assertEquals(ShelfOrigin.DOWNLOAD_SHELF, parse("title_id=1&free_reading=true").getShelfType());
    }

    @Test
    public void noTitleAndNoVolumeLeavesTheFirstShelf() {
        assertEquals(ShelfOrigin.FIRST_SHELF, parse("sample=1").getShelfType());
    }
}
