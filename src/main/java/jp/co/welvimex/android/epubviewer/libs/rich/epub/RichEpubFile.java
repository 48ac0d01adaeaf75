/*
 * Wraps an EpubFile so the viewer reads plain and rich books through one object. Construction
 * opens the EpubFile first, then looks for a manifest item with the feature-list media type and,
 * when it finds one, builds a FeatureManager from it; isRich and isSupportedByNative answer from
 * that result. As a ResourceProvider, get, getContentLength and getInputStream(String) turn the
 * URI into a filename and let RichContextDelegate serve the files it claims, passing every other
 * request to the EpubFile. The remaining methods forward straight to the EpubFile.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.epub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.OtherContentsException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.ParserException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.FeatureManager;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichContextDelegate;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * リッチEPUBに対応したタイトルクラス。
 * ResourceProvider として、RichContextDelegate が扱うファイルへのリクエストをディスパッチする。
 */
public class RichEpubFile implements IRichEpubFile,
        jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider
{
    private static final String LOG_TAG =
            RichEpubFile.class.getSimpleName();
    
    /**
     * Items with exactly this media type hold the feature list; the comparison is case-sensitive.
     */
    private static final String RICH_EPUB_FEATURE_LIST_MEDIA_TYPE = "application/vnd.telbevo-rich-epub-feature-info-plist";

    private EpubFile mEpubFile;
    /**
     * Null unless a feature-list item was found and read; isSupportedByNative then answers false
     * for every item.
     */
    private FeatureManager mRichFeatureManager;
    private boolean mIsRich;

    public RichEpubFile(EpubSource source) throws OtherContentsException,
            ParserException
    {
        // Must come before the feature-list scan, which reads item bytes through mEpubFile.
        mEpubFile = new EpubFile(source, null);
        mIsRich = parseRichEpubFeatureList();
    }

    private boolean parseRichEpubFeatureList()
    {
        // HashMap iteration order is unspecified, so if several items carry the feature-list media
        // type, which one gets used is not defined; the scan stops at the first one it meets
        // either way.
        HashMap<String, Item> items = mEpubFile.getItems();
        for (String id : items.keySet())
        {
            Item item = items.get(id);
            if (RICH_EPUB_FEATURE_LIST_MEDIA_TYPE.equals(item.getMediaType()))
            {
                try
                {
                    // Decodes the bytes with the platform default charset.
                    String featureList =
                            new String(getFileContents(item));
                    // FeatureManager logs and swallows its own parse errors, so a malformed list
                    // still marks the book as rich, keeping whatever entries were read before the
                    // error.
                    mRichFeatureManager = new FeatureManager(featureList);
                    return true;
                }
                catch (Exception e)
                {
                    // A failure while reading the bytes marks the book as not rich and leaves
                    // mRichFeatureManager null; other feature-list items are not tried.
                    LogUtil.dumpStackTrace(LOG_TAG, e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * RichContextDelegate クラスにディスパッチするためにOverrideする
     */
    public byte[] get(String uri) throws IOException
    {
        LogUtil.v(LOG_TAG, "getBytes for uri: " + uri);

        // Routing is decided by filename, not by the full URI; getContentLength and
        // getInputStream(String) repeat the same conversion and check, so all three agree on which
        // files the delegate serves.
        String filename = mEpubFile.uriToFilename(uri);
        if (RichContextDelegate.isDelegateFile(filename))
        {
            return RichContextDelegate.getInstance().getBytes(filename);
        }
        return mEpubFile.get(uri);
    }

    public long getContentLength(String uri)
    {
        LogUtil.v(LOG_TAG, ">>> getContentLength for uri: " + uri);

        String filename = mEpubFile.uriToFilename(uri);
        if (RichContextDelegate.isDelegateFile(filename))
        {
            return RichContextDelegate.getInstance().getFileSize(filename);
        }
        return mEpubFile.getContentLength(uri);
    }

    // -------------------------
    // ----- Delegation -----

    public String getContentType(String uri)
    {
        // Unlike get, getContentLength and getInputStream(String), the content type always comes
        // from the EpubFile, even for filenames RichContextDelegate serves.
        return mEpubFile.getContentType(uri);
    }

    public byte[] getFileContents(Item item)
    {
        return mEpubFile.getFileContents(item);
    }

    public long getFileSize(Item item)
    {
        return mEpubFile.getFileSize(item);
    }

    public String getId()
    {
        return mEpubFile.getId();
    }

    public InputStream getInputStream(String uri) throws FileNotFoundException
    {
        String filename = mEpubFile.uriToFilename(uri);

        LogUtil.v(LOG_TAG, "getResource for uri: " + uri + ", filename="
                + filename);

        if (RichContextDelegate.isDelegateFile(filename))
        {
            return RichContextDelegate.getInstance().getInputStream(filename);
        }
        return mEpubFile.getInputStream(uri);
    }

    public Item getItemFromUrl(String url)
    {
        return mEpubFile.getItemFromUrl(url);
    }

    public List<jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile.NavPoint> getNavMap()
    {
        return mEpubFile.getNavMap();
    }

    public int getPageCount()
    {
        // Counts the same single-page list that getPages returns, so the two stay consistent.
        return mEpubFile.getSinglePages().size();
    }

    public int getPageIndex(Item item)
    {
        return mEpubFile.getSingleIndex(item);
    }

    public List<Page> getPages()
    {
        return mEpubFile.getSinglePages();
    }

    public String getPassword()
    {
        return mEpubFile.getPassword();
    }

    public String getUrl(Item item)
    {
        return mEpubFile.getUrl(item);
    }

    public boolean isRTL()
    {
        return mEpubFile.isRTL();
    }

    public boolean isRich()
    {
        return mIsRich;
    }

    public boolean isSupportedByNative(Item item)
    {
        // Without a parsed feature list every item is reported unsupported; when a list exists,
        // item must be non-null because its id is read.
        if (mRichFeatureManager != null)
        {
            return mRichFeatureManager.isSupportedByNative(item.getId());
        }
        return false;
    }

    public InputStream getInputStream(Item item)
    {
        return mEpubFile.getInputStream(item);
    }

    public ResourceProvider getResourceProvider()
    {
        // Returning this makes resource requests go through the delegate routing in get,
        // getContentLength and getInputStream(String).
        return this;
    }
}
