/*
 * Builds a four-page fixed-layout book in memory and checks which image file the pager adapter
 * opens for each page, in single and in spread layout. The image comes from a page-image meta tag,
 * an SVG image link or an img element. A page with none of these uses the manifest fallback item.
 */
package jp.co.welvimex.android.epubviewer.fxl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.TestEpub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FxlPagerAdapterEpubImplTest {
    /**
     * Declares the XHTML and xlink namespaces so the svg image's xlink:href attribute is read as
     * such.
     */
    private static final String HTML = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">";

    private static String read(InputStream in) throws Exception {
        // Passes a null stream through as null rather than failing.
        return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void eachPageShowsTheImageItsDocumentNames() throws Exception {
        String manifest = "";
        String spine = "<spine page-progression-direction=\"ltr\">";
        // Page 0 has both a meta image and an img whose file does not exist, so reading A shows
        // that the meta tag wins.
        String[] pages = {
                HTML + "<head><meta name=\"bbook-page-image\" content=\"../image/a.jpg\"/></head><body><img src=\"x.jpg\"/></body></html>",
                HTML + "<body><svg><image xlink:href=\"../image/b.jpg\"/></svg></body></html>",
                HTML + "<body><img src=\"c.jpg\"/></body></html>",
                HTML + "<body><p>no image</p></body></html>"};
        for (int i = 0; i < pages.length; i++) {
            // Only the last page's item names the image item as its fallback.
            manifest += "<item id=\"p" + i + "\" href=\"text/p" + i + ".xhtml\" media-type=\"application/xhtml+xml\""
                    + (i == 3 ? " fallback=\"img\"" : "") + "/>";
            // Even spine positions sit on the left and odd ones on the right. In left-to-right
            // order, pages 0 and 1 form the first spread and pages 2 and 3 the second.
            spine += "<itemref idref=\"p" + i + "\" properties=\"page-spread-" + (i % 2 == 0 ? "left" : "right") + "\"/>";
        }
        manifest += "<item id=\"img\" href=\"image/d.jpg\" media-type=\"image/jpeg\"/>";
        // c.jpg is stored under text rather than image, matching page 2's src resolved against its
        // document's folder.
        TestEpub source = new TestEpub("OEBPS/book.opf", TestEpub.opf("", manifest, spine + "</spine>"),
                "OEBPS/image/a.jpg", "A", "OEBPS/image/b.jpg", "B", "OEBPS/text/c.jpg", "C", "OEBPS/image/d.jpg", "D");
        for (int i = 0; i < pages.length; i++) {
            source.put("OEBPS/text/p" + i + ".xhtml", pages[i]);
        }
        FxlPagerAdapterEpubImpl adapter = new FxlPagerAdapterEpubImpl(new EpubFile(source, null));

        List<Page> single = adapter.getSinglePageList();
        assertEquals("A", read(adapter.getInputStream(single.get(0).getCenterFilePath())));
        assertEquals("B", read(adapter.getInputStream(single.get(1).getCenterFilePath())));
        assertEquals("C", read(adapter.getInputStream(single.get(2).getCenterFilePath())));
        // a document without an image shows its fallback item
        assertEquals("D", read(adapter.getInputStream(single.get(3).getCenterFilePath())));

        List<Page> spread = adapter.getSpreadPageList();
        assertEquals(2, spread.size());
        assertEquals("C", read(adapter.getInputStream(spread.get(1).getLeftFilePath())));
        assertNull(spread.get(1).getCenterFilePath());
    }
}
