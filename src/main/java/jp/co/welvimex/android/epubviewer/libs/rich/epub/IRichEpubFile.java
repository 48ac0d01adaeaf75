/*
 * Describes a book the rich viewer reads: mapping between manifest items and their URLs, the
 * single-page list and its indices, reading direction, raw bytes and streams of items, a
 * ResourceProvider for URI-based requests, and a per-item check for native support.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.epub;

import java.io.InputStream;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;

public interface IRichEpubFile
{
    public Item getItemFromUrl(String url);

    public String getUrl(Item item);
    
    public int getPageCount();
    
    public int getPageIndex(Item item);

    public List<Page> getPages();

    public boolean isRTL();
    
    public long getFileSize(Item item);
    
    public InputStream getInputStream(Item item);
    
    public byte[] getFileContents(Item item);

    /**
     * Serves resource requests by URI; RichEpubFile returns itself here.
     */
    public ResourceProvider getResourceProvider();

    public boolean isSupportedByNative(Item item);
    
    public String getId();
}
