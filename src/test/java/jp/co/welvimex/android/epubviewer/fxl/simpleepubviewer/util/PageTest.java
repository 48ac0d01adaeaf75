/*
 * Checks that a page's bitmap is not recycled while it is being drawn when a loader thread
 * replaces it during the draw. The page is sized and loaded from a PNG taken from a sample EPUB.
 * It is then drawn through a canvas that triggers the replacement from inside drawBitmap.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Test
    public void aBitmapTheLoaderReplacesIsRecycledOnlyAfterTheDrawThatUsesIt() throws Exception {
        byte[] png;
        // The path is resolved against the directory the tests run in.
        try (ZipFile comic = new ZipFile("stubs/store/data/contents/1100_001.epub")) {
            png = comic.getInputStream(comic.getEntry("OEBPS/i1.png")).readAllBytes();
        }
        ImageInfo image = new ImageInfo();
        image.filepath = "OEBPS/i1.png";
        Page page = new Page(image);
        page.setPageSize(600, 800);
        PageBitmapHolder holder = page.getPageBitmapHolder();
        holder.detectBitmapSize(new ByteArrayInputStream(png));
        holder.replaceToDisplayFitSize(new ByteArrayInputStream(png), null);
        page.onChangeBitmap();

        // the pager's loader thread reads the page again (as it does for a neighbour page after a
        // page turn) while the UI thread draws it
        Thread loader = new Thread(() -> holder.replaceToDisplayFitSize(new ByteArrayInputStream(png), null));
        List<Boolean> recycledWhenDrawn = new ArrayList<>();
        // Starting the loader inside drawBitmap puts the replacement between the moment the bitmap
        // is handed to the draw and its use. Waiting at most one second keeps the test from
        // hanging if the loader blocks until the draw ends.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                loader.start();
                try {
                    loader.join(1000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                recycledWhenDrawn.add(bitmap.isRecycled());
                if (!bitmap.isRecycled()) {
                    super.drawBitmap(bitmap, matrix, paint);
                }
            }
        };
        page.drawToCanvas(canvas, 0, 0, true, true, false);
        // This gives the loader time to finish if it waited for the draw to end.
        loader.join(10000);

        // Exactly one draw happened, and its bitmap was still usable; a second call would fail at
        // loader.start, because a thread starts only once.
        assertEquals(Arrays.asList(false), recycledWhenDrawn);
    }
}
