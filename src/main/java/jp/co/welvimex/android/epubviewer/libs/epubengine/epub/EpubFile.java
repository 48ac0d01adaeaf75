/*
 * Parses one EPUB from an EpubSource entirely in the constructor, then answers lookups from the
 * state it built. The constructor runs in a fixed order: parseContainer finds the package
 * document, parsePackage fills the manifest maps, spine, metadata and toc id, parseNav reads the
 * table of contents from those maps, and buildPages derives single and spread pages from the
 * spine. resolve turns every path into an archive path with no leading slash, so manifest hrefs,
 * table-of-contents links and the local server's request URIs all meet on the same mItemsByPath
 * key. The ResourceProvider methods map a request URI to such a path and read the bytes from the
 * source.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;
import jp.co.welvimex.android.epubviewer.libs.util.XmlUtil;

/**
 * An EPUB read from its source: META-INF/container.xml names the package document, whose manifest,
 * spine and metadata give the items, the pages (single and spread) and the reading direction; the
 * navigation document (or the NCX) gives the table of contents. The book's files are served to the
 * viewer's WebView by the local HTTP server, so this is its ResourceProvider.
 */
public class EpubFile implements ResourceProvider {

    /** Where the local HTTP server serves the book's files (the viewer starts it on port 10081). */
    public static final String BASE_URL = "http://localhost:10081/";

    /**
     * Namespace that parseNavDocument passes when it reads each nav element's type attribute,
     * which tells the table of contents from other navs.
     */
    private static final String OPS_NS = "http://www.idpf.org/2007/ops";

    /** One entry of the table of contents. */
    public static class NavPoint {
        /**
         * Label text with surrounding whitespace trimmed; from an NCX it is the last text element
         * read before the content element, and null if none came before it.
         */
        public final String title;
        /**
         * The parsers here add an entry only when its link resolves to a manifest item, so the
         * entries they make are never null here.
         */
        public final Item item;

        NavPoint(String title, Item item) {
            this.title = title;
            this.item = item;
        }
    }

    /** The package document's meta values, by name or property. */
    public static class EpubMeta {
        /**
         * Filled by parsePackage: a meta with a name attribute stores its content attribute, one
         * with a property attribute stores its trimmed text, and a repeated key keeps the later
         * value.
         */
        private final HashMap<String, String> mValues = new HashMap<String, String>();

        public String getOmfVersion() {
            return mValues.get("omf:version");
        }
    }

    private final EpubSource mSource;
    private final String mPassword;
    private final HashMap<String, Item> mItems = new HashMap<String, Item>();
    /**
     * The same items keyed by resolved archive path, which table-of-contents links and request
     * URIs are matched against; a repeated path keeps the later item.
     */
    private final HashMap<String, Item> mItemsByPath = new HashMap<String, Item>();
    private final ArrayList<Item> mSpine = new ArrayList<Item>();
    private final ArrayList<Page> mSinglePages = new ArrayList<Page>();
    private final ArrayList<Page> mSpreadPages = new ArrayList<Page>();
    private final EpubMeta mMeta = new EpubMeta();
    /**
     * Null when the package has neither a nav item nor an item named by the spine's toc attribute,
     * so callers of getNavMap must allow for null.
     */
    private List<NavPoint> mNavMap;
    /**
     * The identifier whose id equals the package's unique-identifier, else the first identifier
     * read; null if the package has none.
     */
    private String mId;
    private String mTocId;
    private PageDirection mDirection = PageDirection.DEFAULT;

    /**
     * @param password the value a request to the local server must carry; null makes a random one
     */
    public EpubFile(EpubSource source, String password) throws OtherContentsException, ParserException {
        mSource = source;
        // A random UUID means a null password still gives each book its own value.
        mPassword = password != null ? password : UUID.randomUUID().toString();
        // parseNav must follow parsePackage, since it finds the nav item in mItems and the NCX
        // through mTocId, which parsePackage sets.
        try {
            parsePackage(parseContainer());
            mNavMap = parseNav();
        } catch (ParserException e) {
            // A ParserException is rethrown as it is, so its own message reaches the caller; any
            // other exception from reading or parsing is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new ParserException("EPUB parse error", e);
        }
        // Outside the try, so an OtherContentsException from building pages reaches the caller
        // unwrapped rather than as a parse error.
        buildPages();
    }

    private XmlPullParser parser(String path) throws Exception {
        byte[] data = mSource.getFileContents(path);
        if (data == null) {
            throw new ParserException(path + " not found");
        }
        return XmlUtil.newPullParser(data);
    }

    private String parseContainer() throws Exception {
        XmlPullParser p = parser("META-INF/container.xml");
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "rootfile".equals(p.getName())) {
                String path = p.getAttributeValue(null, "full-path");
                if (path != null) {
                    return path;
                }
            }
        }
        throw new ParserException("no rootfile in container.xml");
    }

    private void parsePackage(String opfPath) throws Exception {
        XmlPullParser p = parser(opfPath);
        // Manifest hrefs are relative to the package document's folder: OEBPS/content.opf gives
        // OEBPS/, and a package at the archive root gives an empty prefix.
        String dir = dirOf(opfPath);
        String uid = null;
        // Fallback ids are held until the whole manifest is read, because a fallback may name an
        // item declared after the one that uses it.
        HashMap<String, String> fallbacks = new HashMap<String, String>();
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName();
            if ("package".equals(name)) {
                uid = p.getAttributeValue(null, "unique-identifier");
            } else if ("identifier".equals(name)) {
                String id = p.getAttributeValue(null, "id");
                String text = p.nextText().trim();
                // The first identifier is taken at once and replaced only by one whose id matches
                // uid: identifiers a then b with unique-identifier b give b's text; with no match
                // the first stays.
                if (mId == null || (uid != null && uid.equals(id))) {
                    mId = text;
                }
            } else if ("meta".equals(name)) {
                String key = p.getAttributeValue(null, "name");
                if (key != null) {
                    mMeta.mValues.put(key, p.getAttributeValue(null, "content"));
                } else if ((key = p.getAttributeValue(null, "property")) != null) {
                    mMeta.mValues.put(key, p.nextText().trim());
                }
            } else if ("item".equals(name)) {
                Item item = new Item(p.getAttributeValue(null, "id"),
                        resolve(dir, p.getAttributeValue(null, "href")),
                        p.getAttributeValue(null, "media-type"), p.getAttributeValue(null, "properties"));
                mItems.put(item.getId(), item);
                mItemsByPath.put(item.getHref(), item);
                fallbacks.put(item.getId(), p.getAttributeValue(null, "fallback"));
            } else if ("spine".equals(name)) {
                mDirection = PageDirection.parse(p.getAttributeValue(null, "page-progression-direction"));
                mTocId = p.getAttributeValue(null, "toc");
            } else if ("itemref".equals(name)) {
                // The spine comes after the manifest in a package document, so its idrefs are
                // looked up in an already filled map; an unknown one ends parsing.
                Item item = mItems.get(p.getAttributeValue(null, "idref"));
                if (item == null) {
                    throw new ParserException("spine names no manifest item: " + p.getAttributeValue(null, "idref"));
                }
                // Spaces around the list let a token at either end match; only a trailing space is
                // required, so rendition:page-spread-left matches too, and a missing attribute
                // becomes " null " and matches neither side.
                String props = " " + p.getAttributeValue(null, "properties") + " ";
                if (props.contains("page-spread-left ")) {
                    item.mPageSpread = PageSpread.LEFT;
                } else if (props.contains("page-spread-right ")) {
                    item.mPageSpread = PageSpread.RIGHT;
                }
                mSpine.add(item);
            }
        }
        for (Item item : mItems.values()) {
            item.mFallback = mItems.get(fallbacks.get(item.getId()));
        }
    }

    /**
     * Single pages follow the spine. Spreads pair a page placed on the side read first (right in
     * RTL, else left) with the next page placed on the other side; a page with no side stands
     * alone, and a side with no partner gets a spread with one empty half.
     */
    private void buildPages() throws OtherContentsException {
        PageSpread first = isRTL() ? PageSpread.RIGHT : PageSpread.LEFT;
        Item pending = null;
        for (Item item : mSpine) {
            mSinglePages.add(new Page(item));
            PageSpread side = item.getPageSpread();
            // A first-side page waits in pending for its partner; a page already waiting is
            // flushed first as a spread with one empty half.
            if (side == first) {
                addSpread(pending, first);
                pending = item;
            } else if (side == PageSpread.NONE) {
                addSpread(pending, first);
                pending = null;
                mSpreadPages.add(new Page(item));
            } else {
                // The other side completes the spread with the waiting page, and with nothing
                // waiting that half is null. Trace, left to right, pages A, B, C, D with sides
                // left, right, none, left: spreads (A|B), (C), (D|empty).
                mSpreadPages.add(side == PageSpread.RIGHT ? new Page(pending, item) : new Page(item, pending));
                pending = null;
            }
        }
        addSpread(pending, first);
    }

    private void addSpread(Item item, PageSpread side) throws OtherContentsException {
        if (item != null) {
            mSpreadPages.add(side == PageSpread.LEFT ? new Page(item, null) : new Page(null, item));
        }
    }

    private List<NavPoint> parseNav() throws Exception {
        Item nav = null;
        // Each item is checked for the nav token in its properties; if several have it, the last
        // one the map yields is used.
        for (Item item : mItems.values()) {
            if (item.hasProperty("nav")) {
                nav = item;
            }
        }
        if (nav != null) {
            return parseNavDocument(nav);
        }
        // Otherwise the NCX named by the spine's toc attribute is used; without one there is no
        // table of contents and mNavMap stays null.
        Item ncx = mItems.get(mTocId);
        return ncx == null ? null : parseNcx(ncx);
    }

    private List<NavPoint> parseNavDocument(Item nav) throws Exception {
        ArrayList<NavPoint> list = new ArrayList<NavPoint>();
        XmlPullParser p = parser(nav.getHref());
        String dir = dirOf(nav.getHref());
        boolean inToc = false;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "nav".equals(p.getName())) {
                String type = p.getAttributeValue(OPS_NS, "type");
                // A nav without a type counts as the table of contents too; any other nav turns
                // inToc off until the next nav starts.
                inToc = type == null || type.equals("toc");
            } else if (e == XmlPullParser.END_TAG && "nav".equals(p.getName())) {
                if (inToc) {
                    // Reading stops at the end of the first table-of-contents nav, so navs after
                    // it, such as landmarks, are not read.
                    return list;
                }
            } else if (e == XmlPullParser.START_TAG && inToc && "a".equals(p.getName())) {
                Item item = mItemsByPath.get(resolve(dir, p.getAttributeValue(null, "href")));
                StringBuilder title = new StringBuilder();
                // Collects every text node inside the a element, nested spans included, by
                // counting tags until its own end tag: <a>Ch <span>1</span></a> gives "Ch 1".
                for (int depth = 1; depth > 0; ) {
                    e = p.next();
                    if (e == XmlPullParser.TEXT) {
                        title.append(p.getText());
                    } else {
                        depth += e == XmlPullParser.START_TAG ? 1 : e == XmlPullParser.END_TAG ? -1 : 0;
                    }
                }
                // Links to files outside the manifest are skipped; as resolve drops fragments,
                // several entries can point to the same item.
                if (item != null) {
                    list.add(new NavPoint(title.toString().trim(), item));
                }
            }
        }
        return list;
    }

    private List<NavPoint> parseNcx(Item ncx) throws Exception {
        ArrayList<NavPoint> list = new ArrayList<NavPoint>();
        XmlPullParser p = parser(ncx.getHref());
        String dir = dirOf(ncx.getHref());
        // In an NCX each navPoint's label text comes before its content element, so the last text
        // read labels the next content; the docTitle's text is overwritten by the first label.
        String title = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if ("text".equals(p.getName())) {
                title = p.nextText().trim();
            } else if ("content".equals(p.getName())) {
                Item item = mItemsByPath.get(resolve(dir, p.getAttributeValue(null, "src")));
                if (item != null) {
                    list.add(new NavPoint(title, item));
                }
            }
        }
        return list;
    }

    private static String dirOf(String path) {
        int i = path.lastIndexOf('/');
        // The trailing slash is kept so resolve can join dir and href directly: OEBPS/nav.xhtml
        // gives OEBPS/, content.opf gives an empty string.
        return i < 0 ? "" : path.substring(0, i + 1);
    }

    /** The archive path that href names, relative to dir: fragment dropped, "%xx" decoded, "." and ".." folded. */
    private static String resolve(String dir, String href) {
        if (href == null) {
            return null;
        }
        // The fragment is cut before decoding, so an escaped %23 in a file name survives as part
        // of the name.
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        ArrayList<String> parts = new ArrayList<String>();
        // After decoding, empty parts (from leading, doubled or trailing slashes) and "." are
        // dropped, and ".." removes the previous part, or nothing at the top. Example: dir
        // OEBPS/Text/ with ../Images/a%20b.jpg#x gives OEBPS/Images/a b.jpg.
        for (String s : (dir + decode(href)).split("/")) {
            if (s.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!s.isEmpty() && !s.equals(".")) {
                parts.add(s);
            }
        }
        StringBuilder b = new StringBuilder();
        for (String s : parts) {
            // Parts are joined without a leading slash, so a request path /OEBPS/x and a manifest
            // href OEBPS/x give the same key.
            b.append(b.length() == 0 ? "" : "/").append(s);
        }
        return b.toString();
    }

    private static String decode(String s) {
        try {
            // A plus is escaped first so URLDecoder keeps it rather than turning it into a space;
            // a malformed escape such as a lone % makes decode throw, and the text is then used as
            // it came.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The archive path of a request URI or URL: host, query and fragment dropped. */
    public String uriToFilename(String uri) {
        // Example: a URL whose path is /OEBPS/a.xhtml?x=1 loses scheme and host, then the query,
        // and resolve gives OEBPS/a.xhtml; a URL with nothing after the host gives an empty path.
        int scheme = uri.indexOf("://");
        if (scheme >= 0) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash < 0 ? "" : uri.substring(slash);
        }
        int query = uri.indexOf('?');
        if (query >= 0) {
            uri = uri.substring(0, query);
        }
        return resolve("", uri);
    }

    public boolean isRTL() {
        return mDirection == PageDirection.RTL;
    }

    public String getId() {
        return mId;
    }

    public EpubMeta getEpubMeta() {
        return mMeta;
    }

    public HashMap<String, Item> getItems() {
        return mItems;
    }

    public List<NavPoint> getNavMap() {
        return mNavMap;
    }

    public List<Page> getSinglePages() {
        return mSinglePages;
    }

    public List<Page> getSpreadPages() {
        return mSpreadPages;
    }

    /** @return the single page index of the item, or -1 when it is not in the spine */
    public int getSingleIndex(Item item) {
        // Compares each page's single item by identity, so an item listed twice in the spine
        // reports its first position; the scan is linear in the spine's length.
        for (int i = 0; i < mSinglePages.size(); i++) {
            if (mSinglePages.get(i).getSingleItem() == item) {
                return i;
            }
        }
        return -1;
    }

    /** @return the single page index of the page's item; for a spread, of the side read first */
    public int getSingleIndex(Page page) {
        return getSingleIndex(page, isRTL() ? PageSpread.RIGHT : PageSpread.LEFT);
    }

    public int getSingleIndex(Page page, PageSpread side) {
        return getSingleIndex(page.getPriorItem(side == PageSpread.RIGHT));
    }

    /** @return the index of the spread that holds the page's item, or -1 */
    public int getSpreadIndex(Page page) {
        Item item = page.getItemPriorityToLeft();
        for (int i = 0; i < mSpreadPages.size(); i++) {
            Page spread = mSpreadPages.get(i);
            if (spread.getSingleItem() == item || spread.getLeftItem() == item || spread.getRightItem() == item) {
                return i;
            }
        }
        return -1;
    }

    /** @return the spread that holds the single page, 0 when the index is out of range */
    public int getSpreadIndexFromSingleIndex(int singleIndex) {
        if (singleIndex < 0 || singleIndex >= mSinglePages.size()) {
            return 0;
        }
        // An out-of-range index and a not-found result both become 0, so callers never get a
        // negative index.
        return Math.max(0, getSpreadIndex(mSinglePages.get(singleIndex)));
    }

    /** @return the single page read first in the spread, 0 when the index is out of range */
    public int getSingleIndexFromSpreadIndex(int spreadIndex) {
        if (spreadIndex < 0 || spreadIndex >= mSpreadPages.size()) {
            return 0;
        }
        return Math.max(0, getSingleIndex(mSpreadPages.get(spreadIndex)));
    }

    public Item getItemFromUrl(String url) {
        // Null for a path that is no manifest item, such as a file under META-INF.
        return mItemsByPath.get(uriToFilename(url));
    }

    public String getUrl(Item item) {
        return BASE_URL + item.getHref();
    }

    public String getFilename(Item item) {
        return item.getHref();
    }

    public byte[] getFileContents(Item item) {
        return mSource.getFileContents(item.getHref());
    }

    public byte[] getFileContentsWithFilename(String filename) {
        return mSource.getFileContents(filename);
    }

    public long getFileSize(Item item) {
        return mSource.getFileSize(item.getHref());
    }

    public InputStream getInputStream(Item item) {
        return mSource.getInputStream(item.getHref());
    }

    /** @throws FileNotFoundException when the book holds no such file */
    public InputStream getInputStreamWithFileName(String filename) throws IOException {
        InputStream in = mSource.getInputStream(filename);
        if (in == null) {
            throw new FileNotFoundException(filename);
        }
        return in;
    }

    // ----- ResourceProvider: the local HTTP server's requests -----

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public String getContentType(String uri) {
        Item item = getItemFromUrl(uri);
        return item != null && item.getMediaType() != null ? item.getMediaType() : "application/octet-stream";
    }

    @Override
    public long getContentLength(String uri) {
        // Read by path straight from the source, so files outside the manifest are served too,
        // unlike getContentType, which falls back to a binary type for them.
        return mSource.getFileSize(uriToFilename(uri));
    }

    /** The file is read whole, so the stream's available() is its full length, which the server sends. */
    @Override
    public InputStream getInputStream(String uri) {
        byte[] data = mSource.getFileContents(uriToFilename(uri));
        return data == null ? null : new ByteArrayInputStream(data);
    }

    @Override
    public byte[] get(String uri) {
        return mSource.getFileContents(uriToFilename(uri));
    }
}
