/*
 * Calls that page scripts can make into the viewer; most take base, against which a relative
 * target name or URL is resolved. JavascriptInterfaceObject forwards them to
 * EpubFileJavascriptInterfaceWrapper, and JavascriptInterfaceObjectDummy ignores them.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

public interface IJavascriptInterfaceObject
{
    public boolean moveToPage(String base, String pageIndex);
    public void openPopup(String base, String filename, int thumbnailPosition);
    public boolean openPopup(String base, String filename);
    public boolean openLightbox(String base, String filename);
    public boolean closePopup(String base, String filename);
    public boolean closeLightbox(String base, String filename);
    public boolean playVideo(String base, String filename);
    public boolean playAudio(String base, String filename, String action);
    public boolean playBmovVideo(String base, String filename);

    public String getBmovBaseUrl();
    public String getContentId(String base);
    public String getDeviceId(String base);
    
    public boolean openWeb(String base, String url);
}
