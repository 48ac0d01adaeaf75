/*
 * Models a comic as an indexed list of pages backed by an EPUB. The constructor either fills the
 * list from an OMF content script or reserves one null slot for each single page. getPage then
 * parses a slot's page markup on first use and caches it. The spread lookups map a spread's left,
 * right or centre item to a single-page index and go through getPage. Frame lookups resolve a
 * FrameReference against the frames of one page.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

import java.io.File;
import java.util.ArrayList;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.Frame;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser.BComicParser;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser.OMFParser;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class Comic extends Book {

    /**
     * One entry per page; a null entry means that page has not been parsed yet.
     */
    private ArrayList<Page> mPages;

    public Comic(EpubFile epub) {
        super(epub);

        LogUtil.v("Comic", "misadroid ifOMF=" + isOMF());
        if(isOMF())
        {
            String contentJs = new String(mEpub.getFileContentsWithFilename("OPS/content.js"));
            // If parsing throws before the assignment, mPages stays null and the fallback below
            // builds the lazy list instead.
            try {
                mPages = OMFParser.getInstance().parseContentJs(contentJs);
                LogUtil.v("Comic", "misadroid mPages="+mPages.size());
                for (Page page : mPages) {
                    LogUtil.v("Comic", "PAGE "+page.getImageFullPath());
                }
            } catch (Exception e) {
                LogUtil.dumpStackTrace("OMFContentsJs", e);
            }
        }
        
        // Also reached for an OMF book when parsing failed or returned null.
        if (mPages == null) {
            // 未解析のページは getPage() で遅延読み込みする
            mPages = new ArrayList<Page>();
            for (int i = 0, size = epub.getSinglePages().size(); i < size; ++i) {
                mPages.add(null);
            }
        }
    }
    
    private boolean isOMF() {
		// Only the exact version string "omf.1.0" selects OMF parsing; a missing version gives
		// false.
		String version = mEpub.getEpubMeta().getOmfVersion();
		if (version!= null && version.equals("omf.1.0")) {
			LogUtil.d("Comic", "misadroid isOMF="+version+" ret true");	
			return true;
		}
		LogUtil.d("Comic", "misadroid isOMF="+version+" ret false");
		return false;
	}

    /**
     * Returns null when the spread has no single item. Otherwise the item's single-page index goes
     * through getPage, which also returns null for an index outside the page list.
     */
    public Page getCenterPageBySpread(int spreadIndex) {
        Item item = mEpub.getSpreadPages().get(spreadIndex).getSingleItem();
        if (item != null) {
            int index = mEpub.getSingleIndex(item);
            return getPage(index);
        }
        return null;
    }

    public Frame getFrameWithReference(FrameReference ref) {
        if (ref == null)
        {
            return null;
        }
        if (ref.pageNum < 0 || ref.pageNum >= mPages.size())
        {
            return null;
        }
        Page page = getPage(ref.pageNum);
        if(page == null)
        {
            return null;
        }
        // The default search mode keeps 0, so it picks the first frame.
        int frameNum = 0;
        
        switch(ref.searchMode)
        {
        // NUMBER uses the requested index only when the page has more frames than that index, e.g.
        // 3 frames accept 0 to 2.
        case NUMBER:
            if (page.getFrames().size() <= ref.frameNum)
            {
                return null;
            }
            frameNum = ref.frameNum;
            break;
        // LAST picks the final frame, e.g. 3 frames give 2; with no frames this is -1, which the
        // check below turns into null.
        case LAST:
        	frameNum = page.getFrames().size() - 1;
            break;
        default:
            break;
        }
        
        LogUtil.v("Comic", "ref:"+ref.pageNum + ","+ frameNum+ ","+ ref.searchMode+","+page.getFrames().size());
        if (page.getFrames() != null && page.getFrames().size() > 0 && frameNum >= 0) {
            return page.getFrames().get(frameNum);            
        }
        return null;
    }

    public Page getLeftPageBySpread(int spreadIndex) {
        Item item = mEpub.getSpreadPages().get(spreadIndex).getLeftItem();
        if (item != null) {
            int index = mEpub.getSingleIndex(item);
            return getPage(index);
        }
        return null;
    }

    /**
     * Parses a page on first request. It reads the single page's item contents as markup, hands
     * them to BComicParser, records the item's directory and stores the result so later calls
     * return the cached page. Out-of-range indexes return null.
     */
    public Page getPage(int index) {
        if (0 <= index && index < mPages.size()) {
            Page page = mPages.get(index);
            if (page == null) {
                jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page epubPage = mEpub.getSinglePages().get(index);
                Item item = epubPage.getSingleItem();
                byte[] data = mEpub.getFileContents(item);
                String xml = new String(data);
                page = BComicParser.getInstance().parseString(xml);
                
                // The fragment is stripped and the file name dropped, e.g. "OPS/image/p1.xhtml#f"
                // becomes File.separator + "OPS" + File.separator + "image", while a path with no
                // directory part gives an empty string.
                String pathToFile = mEpub.getFilename(item);
                String pathToFileSplit[] = pathToFile.split("#");
                String path = pathToFileSplit[0];
                String pathArray[] = path.split("\\/");
                String directory = "";
                for (int i = 0; i < pathArray.length - 1; i++) {
					directory = directory + File.separator + pathArray[i];
					LogUtil.v("Comic", pathArray[i]);
				}
                page.setReferenceDirectory(directory);
                LogUtil.v("Comic", directory);
                mPages.set(index, page);
            }
            return page;
        }
        return null;
    }

    /**
     * Counts unparsed slots as well as parsed pages, so in the lazy case it equals the single-page
     * count.
     */
    public int getPageCount() {
        return mPages.size();
    }

    public Page getRightPageBySpread(int spreadIndex) {
        Item item = mEpub.getSpreadPages().get(spreadIndex).getRightItem();
        if (item != null) {
            int index = mEpub.getSingleIndex(item);
            return getPage(index);
        }
        return null;
    }

    public boolean isEmpty(int index) {
        return mPages.get(index) != null;
    }

    public boolean isLeftPageEmpty(int spreadIndex) {
        return mEpub.getSpreadPages().get(spreadIndex).getLeftItem() != null;
    }

    public boolean isRightPageEmpty(int spreadIndex) {
        return mEpub.getSpreadPages().get(spreadIndex).getRightItem() != null;
    }
}
