/*
 * Wraps either a rich EPUB or a comic EPUB behind both IComicEpubFile and IRichEpubFile, so a
 * viewer can hold a single object. The static create method parses the source as a RichEpubFile
 * first and builds a ComicEpubFile only if that file is not rich. The private constructors fix the
 * FileType and ViewerStyle and leave exactly one of the two delegate fields non-null. Every
 * interface method checks mType: methods common to both kinds forward to whichever delegate is
 * set, while methods that belong to one kind throw IllegalStateException when called on the other.
 */
package jp.co.welvimex.android.epubviewer.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.OtherContentsException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.ParserException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.RichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.ComicEpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.IComicEpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.PageIndex;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class DelegateEpubFile implements IComicEpubFile, IRichEpubFile {
    /**
     * Viewer layout chosen at construction: FLIPPER for rich files, SINGLEWEB for the news player,
     * ZOOM when the type-1 comic check passes, and SCROLLER otherwise.
     */
    public enum ViewerStyle {
        SCROLLER,
        FLIPPER,
        ZOOM,
        SINGLEWEB,
    }
    
    /**
     * Kind of content. Only RICH uses mRichEpubFile; the other three values all use
     * mComicEpubFile.
     */
    public enum FileType {
        COMIC, 
        RICH, 
        SHUEISHA_COMIC, 
        NEWS,
    }
    
    private final FileType mType;
    private final ViewerStyle mViewerStyle;
    /**
     * Exactly one of these two delegates is non-null, and which one matches mType.
     */
    private final RichEpubFile mRichEpubFile;
    private final ComicEpubFile mComicEpubFile;
    
    /**
     * Rich detection always runs first: the source is parsed as a RichEpubFile, and a second,
     * comic parse of the same source happens only when isRich() is false. isNewsPlayer matters
     * only on that comic path; a rich file ignores it.
     */
    public static DelegateEpubFile create(Activity activity, EpubSource source, boolean isNewsPlayer) throws OtherContentsException, ParserException {
        RichEpubFile epubFile = new RichEpubFile(source);
        if (epubFile.isRich()) {
            LogUtil.i("DelegateEpubFile", "Detect rich file");
            return new DelegateEpubFile(epubFile);
        }
        LogUtil.i("DelegateEpubFile", "Detect comic file");
        return new DelegateEpubFile(new ComicEpubFile(activity, source), isNewsPlayer);
    }
    
    @Override
    public int getCanvasDisplayHeight() {
        // Canvas sizes exist only for comic files. For RICH, this getter and the other canvas
        // getters throw IllegalStateException instead of reaching the null comic delegate.
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getCanvasDisplayHeight();
    }
    
    @Override
    public int getCanvasDisplayWidth() {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getCanvasDisplayWidth();
    }
    
    @Override
    public int getCanvasHeight() {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getCanvasHeight();
    }
    
    @Override
    public int getCanvasSingleDisplayWidth() {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getCanvasSingleDisplayWidth();
    }
    
    @Override
    public int getCanvasWidth() {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getCanvasWidth();
    }
    
    @Override
    public byte[] getFileContents(Item item) {
        // The reverse guard: item content is rich-only, so COMIC, SHUEISHA_COMIC and NEWS all
        // throw here.
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getFileContents(item);
    }
    
    @Override
    public long getFileSize(Item item) {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getFileSize(item);
    }
    
    @Override
    public String getHtml(String url) throws IOException {
        // HTML by URL is served only by the comic delegate.
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getHtml(url);
    }
    
    /**
     * Shared methods like this one never throw on type; they forward to whichever delegate is set.
     */
    @Override
    public String getId() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.getId();
        }
        return mComicEpubFile.getId();
    }

    @Override
    public InputStream getInputStream(Item item) {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getInputStream(item);
    }
    
    @Override
    public Item getItemFromUrl(String url) {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getItemFromUrl(url);
    }
    
    public List<EpubFile.NavPoint> getNavMap() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.getNavMap();
        }
        return mComicEpubFile.getNavMap();
    }
    
    @Override
    public int getPageCount() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.getPageCount();
        }
        return mComicEpubFile.getPageCount();
    }

    @Override
    public PageIndex getPageIndex(int pageNumber) {
        // A rich file has no comic page mapping, so the page number is wrapped directly in a new
        // PageIndex. getPageIndex(PageIndex) below undoes this by returning its page field. For
        // example, 5 becomes PageIndex(5), which maps back to 5.
        if (mType == FileType.RICH) {
            return new PageIndex(pageNumber);
        }
        return mComicEpubFile.getPageIndex(pageNumber);
    }

    @Override
    public String getPageUrl(int pageNumber) {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.getPageUrl(pageNumber);
    }

    @Override
    public List<Page> getPages() {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getPages();
    }
    
    @Override
    public String getPassword() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.getPassword();
        }
        return mComicEpubFile.getPassword();
    }
    
    @Override
    public ResourceProvider getResourceProvider() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.getResourceProvider();
        }
        return mComicEpubFile.getResourceProvider();
    }

    public ViewerStyle getStyle() {
        return mViewerStyle;
    }
    
    public FileType getType() {
        return mType;
    }
    
    @Override
    public String getUrl(Item item) {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.getUrl(item);
    }

    @Override
    public boolean isFrameMode() {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        return mComicEpubFile.isFrameMode();
    }
    
    @Override
    public boolean isRTL() {
        if (mType == FileType.RICH) {
            return mRichEpubFile.isRTL();
        }
        return mComicEpubFile.isRTL();
    }
    
    @Override
    public boolean isShueishaComic() {
        // A rich file always answers false without consulting any delegate.
        if (mType == FileType.RICH) {
            return false;
        }
        return mComicEpubFile.isShueishaComic();
    }

    @Override
    public boolean isSupportedByNative(Item item) {
        if (mType != FileType.RICH) {
            throw new IllegalStateException("ComicFile is not supported");
        }
        return mRichEpubFile.isSupportedByNative(item);
    }

    @Override
    public void prepareDisplayDependenceInformation() {
        // For rich files this is a silent no-op rather than an exception; only comic-based types
        // forward the call.
        if (mType != FileType.RICH) {
            mComicEpubFile.prepareDisplayDependenceInformation();
        }
    }
    
    @Override
    public void setCurrentPage(int pageNumber) {
        // Page position is tracked only by the comic delegate, so RICH throws here.
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        mComicEpubFile.setCurrentPage(pageNumber);
    }
    
    @Override
    public void setFrameMode(boolean frameMode) {
        if (mType == FileType.RICH) {
            throw new IllegalStateException("RichFile is not supported");
        }
        mComicEpubFile.setFrameMode(frameMode);
    }
    
    /**
     * A rich file is always shown with FLIPPER.
     */
    private DelegateEpubFile(RichEpubFile richEpubFile) {
        mType = FileType.RICH;
        mViewerStyle = ViewerStyle.FLIPPER;
        mRichEpubFile = richEpubFile;
        mComicEpubFile = null;
    }

    private DelegateEpubFile(ComicEpubFile comicEpubFile, boolean isNewsPlayer) {
        // Order matters: the news flag is checked before the type-1 test. A type-1 comic opened in
        // the news player therefore becomes NEWS with SINGLEWEB, not ZOOM. With isNewsPlayer
        // false, the same comic gets ZOOM.
        if (isNewsPlayer) {
            mViewerStyle = ViewerStyle.SINGLEWEB;
            mType = FileType.NEWS;
        } else if (comicEpubFile.isShueishaType1Comic()) {
            mViewerStyle = ViewerStyle.ZOOM;
            mType = FileType.SHUEISHA_COMIC;
        } else {
            mViewerStyle = ViewerStyle.SCROLLER;
            mType = FileType.COMIC;
        }
        mComicEpubFile = comicEpubFile;
        mRichEpubFile = null;
    }

    @Override
    public int getPageIndex(PageIndex pageIndex) {
        if (mType == FileType.RICH) {
            // The inverse of getPageIndex(int) for rich files: it returns the stored page number
            // with no lookup.
            return pageIndex.page;
        }
        return mComicEpubFile.getPageIndex(pageIndex);
    }

    @Override
    public int getPageIndex(Item item) {
        // Item-based lookup is supported by both kinds, so it simply forwards.
        if (mType == FileType.RICH) {
            return mRichEpubFile.getPageIndex(item);
        }
        return mComicEpubFile.getPageIndex(item);
    }
}
