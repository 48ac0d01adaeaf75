/*
 * Builds two-page comics in memory and checks how Comic finds pages and frames. In the first test,
 * each page document carries its data in a bcomic-info meta tag. In the second, the package
 * declares an omf version and the pages come from a content.js script.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.TestEpub;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.Frame;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComicTest {
    private static final String SPINE = "<spine><itemref idref=\"p0\"/><itemref idref=\"p1\"/></spine>";
    private static final String MANIFEST =
            "<item id=\"p0\" href=\"xhtml/p0.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"p1\" href=\"xhtml/p1.xhtml\" media-type=\"application/xhtml+xml\"/>";

    private static String page(int index) {
        // Single quotes keep the JSON-like text inside the double-quoted content attribute; each
        // page gets two frames.
        String info = "{'index':" + index + ",'imgpath':'../images/p" + index + ".jpg','imgid':'i" + index
                + "','width':600,'height':800,'frames':[{'image':'f0.jpg'},{'image':'f1.jpg'}]}";
        return "<html><head><meta name=\"bcomic-info\" content=\"" + info + "\"/></head><body/></html>";
    }

    @Test
    public void pagesAndFramesComeFromEachPagesComicInfo() throws Exception {
        Comic comic = new Comic(new EpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", MANIFEST, SPINE),
                "OEBPS/xhtml/p0.xhtml", page(0), "OEBPS/xhtml/p1.xhtml", page(1)), null));

        assertEquals(2, comic.getPageCount());
        Page second = comic.getPage(1);
        // The image path is resolved against the page document's folder, so ../images under xhtml
        // becomes OEBPS/images.
        assertEquals("OEBPS/images/p1.jpg", second.getImageFullPath());
        assertEquals(800, second.getSize().getHeight());
        // An index past the last page gives null rather than throwing.
        assertNull(comic.getPage(2));

        // the last frame of a page leads to the first frame of the next page, and back
        Frame last = comic.getPage(0).getFrames().get(1);
        // getNext and getPrevious give references that getFrameWithReference turns back into the
        // frame objects.
        Frame first = comic.getFrameWithReference(last.getNext());
        assertSame(second.getFrames().get(0), first);
        assertSame(last, comic.getFrameWithReference(first.getPrevious()));
    }

    @Test
    public void omfBookTakesItsPagesFromContentJs() throws Exception {
        String js = "eManga.addPageConfig(0, \"../images/a.jpg\", 600, 800, \"x\");\n"
                + "// comment\neManga.addPageConfig(1, \"images/b.jpg\", 640, 960, \"x\");\n";
        // No page documents exist here, so both pages must come from content.js, which is read
        // from OPS rather than OEBPS.
        Comic comic = new Comic(new EpubFile(new TestEpub("OEBPS/book.opf",
                TestEpub.opf("<meta name=\"omf:version\" content=\"omf.1.0\"/>", MANIFEST, SPINE),
                "OPS/content.js", js), null));

        assertEquals(2, comic.getPageCount());
        // A leading ../ is dropped from the script's path, and the comment line between the calls
        // is skipped. The fourth argument is the height.
        assertEquals("images/a.jpg", comic.getPage(0).getImagePath());
        assertEquals(960, comic.getPage(1).getSize().getHeight());
    }
}
