/*
 * Builds EPUBs in memory with TestEpub and checks what EpubFile reads from them. That covers the
 * package document reached through the container, spine order and direction, navigation from a nav
 * document or an NCX, item URLs, and pairing single pages into spreads. A missing package document
 * or a spine entry without a manifest item must raise ParserException.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpubFileTest {

    /**
     * Builds a manifest item element; extra goes inside the tag for attributes such as properties
     * or fallback.
     */
    private static String item(String id, String href, String type, String extra) {
        return "<item id=\"" + id + "\" href=\"" + href + "\" media-type=\"" + type + "\" " + extra + "/>";
    }

    private static String xhtml(String id, String href) {
        return item(id, href, "application/xhtml+xml", "");
    }

    @Test
    public void containerLeadsToPackageSpineAndNav() throws Exception {
        TestEpub source = new TestEpub(
                "OEBPS/book.opf", TestEpub.opf("<meta property=\"omf:version\">omf.1.0</meta>",
                        xhtml("p1", "text/p%201.xhtml") + xhtml("p2", "text/p2.xhtml")
                                + item("nav", "nav.xhtml", "application/xhtml+xml", "properties=\"nav\""),
                        "<spine page-progression-direction=\"rtl\"><itemref idref=\"p2\"/><itemref idref=\"p1\"/></spine>"),
                "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                        + "<nav epub:type=\"landmarks\"><ol><li><a href=\"text/p2.xhtml\">Cover</a></li></ol></nav>"
                        + "<nav epub:type=\"toc\"><ol><li><a href=\"text/p%201.xhtml#s1\"><span>Chapter</span> 1</a></li></ol></nav>"
                        + "</body></html>");
        // The second argument is the password, which the URL lookup below is given as the auth
        // parameter.
        EpubFile epub = new EpubFile(source, "secret");

        // The id comes from the identifier that unique-identifier names, not from the first
        // dc:identifier.
        assertEquals("book-1", epub.getId());
        assertTrue(epub.isRTL());
        assertEquals("omf.1.0", epub.getEpubMeta().getOmfVersion());
        List<Page> pages = epub.getSinglePages();
        assertEquals(2, pages.size());
        // The spine lists p2 before p1, so p2 is the first page.
        assertEquals("OEBPS/text/p2.xhtml", pages.get(0).getSingleItem().getHref());
        Item p1 = pages.get(1).getSingleItem();
        // The href is stored percent-decoded, with the package folder in front.
        assertEquals("OEBPS/text/p 1.xhtml", p1.getHref());

        List<EpubFile.NavPoint> nav = epub.getNavMap();
        assertEquals(1, nav.size());
        // The link text and its nested span are joined, and the landmarks nav adds no entry.
        assertEquals("Chapter 1", nav.get(0).title);
        assertEquals(1, epub.getSingleIndex(nav.get(0).item));

        String url = epub.getUrl(p1);
        // getUrl gives the decoded path, while getItemFromUrl accepts the encoded form with a
        // query and returns the same item.
        assertEquals("http://localhost:10081/OEBPS/text/p 1.xhtml", url);
        assertSame(p1, epub.getItemFromUrl("http://localhost:10081/OEBPS/text/p%201.xhtml?auth=secret"));
    }

    @Test
    public void spreadsPairFacingPagesInReadingOrder() throws Exception {
        String manifest = "";
        String spine = "<spine page-progression-direction=\"rtl\">";
        // With right-to-left progression, p0 (right) and p1 (left) share spread 0, and p2 (center)
        // stands alone as spread 1. p3 (left) has no right page before it, so it makes spread 2,
        // and p4 (right) begins spread 3.
        String[] spreads = {"right", "left", "center", "left", "right"};
        for (int i = 0; i < spreads.length; i++) {
            manifest += xhtml("p" + i, "p" + i + ".xhtml");
            // Here the properties carry the rendition: prefix.
            spine += "<itemref idref=\"p" + i + "\" properties=\"rendition:page-spread-" + spreads[i] + "\"/>";
        }
        EpubFile epub = new EpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", manifest, spine + "</spine>")), null);

        List<Page> spread = epub.getSpreadPages();
        List<Page> single = epub.getSinglePages();
        assertEquals(4, spread.size());
        assertSame(single.get(0).getSingleItem(), spread.get(0).getRightItem());
        assertSame(single.get(1).getSingleItem(), spread.get(0).getLeftItem());
        assertTrue(spread.get(1).isSingle());
        // a left page with no right page before it stands with an empty right half
        assertNull(spread.get(2).getRightItem());
        assertSame(single.get(4).getSingleItem(), spread.get(3).getRightItem());
        assertEquals(PageSpread.RIGHT, single.get(4).getSingleItem().getPageSpread());

        // Single index 1 is in spread 0 and single 4 is in spread 3. Spread 2 starts at single 3,
        // and the left half of spread 0 is single 1.
        assertEquals(0, epub.getSpreadIndexFromSingleIndex(1));
        assertEquals(3, epub.getSpreadIndexFromSingleIndex(4));
        assertEquals(0, epub.getSingleIndexFromSpreadIndex(0));
        assertEquals(3, epub.getSingleIndexFromSpreadIndex(2));
        assertEquals(1, epub.getSingleIndex(spread.get(0), PageSpread.LEFT));
    }

    @Test
    public void ncxGivesTheTableOfContentsWithoutANavDocument() throws Exception {
        TestEpub source = new TestEpub(
                "OEBPS/book.opf", TestEpub.opf("", xhtml("p1", "p1.xhtml")
                                + item("ncx", "toc.ncx", "application/x-dtbncx+xml", ""),
                        "<spine toc=\"ncx\"><itemref idref=\"p1\"/></spine>"),
                "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>Start</text></navLabel>"
                        + "<content src=\"p1.xhtml\"/></navPoint></navMap></ncx>");
        EpubFile epub = new EpubFile(source, null);

        assertEquals("Start", epub.getNavMap().get(0).title);
        assertSame(epub.getSinglePages().get(0).getSingleItem(), epub.getNavMap().get(0).item);
    }

    @Test(expected = ParserException.class)
    public void missingPackageDocumentIsAParserError() throws Exception {
        // The container still points at OEBPS/book.opf, but no such file exists.
        new EpubFile(new TestEpub(), null);
    }

    @Test(expected = ParserException.class)
    public void spineNamingNoManifestItemIsAParserError() throws Exception {
        // The spine names x while the manifest is empty.
        new EpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", "", "<spine><itemref idref=\"x\"/></spine>")), null);
    }
}
