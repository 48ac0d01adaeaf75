/*
 * Implements the script interface with no effect: every action method returns false without doing
 * anything, openPopup with a thumbnail position does nothing, and the getters return null. Scripts
 * calling it therefore get no behaviour and no identifiers.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

class JavascriptInterfaceObjectDummy implements IJavascriptInterfaceObject {
	
    @Override
    public boolean moveToPage(final String base, final String url) {
        return false;
    }
	
    @Override
	public boolean openLightbox(final String base, final String url) {
        return false;
	}

    @Override
	public void openPopup(final String base, final String url, final int thumbnailPosition) {
	}
    
    @Override
	public boolean openPopup(String base, String filename) {
		return false;
	}
    
    @Override
	public boolean closeLightbox(String base, String filename) {
		return false;
	}
    @Override
	public boolean closePopup(String base, String filename) {
		return false;
	}
    @Override
	public boolean playVideo(String base, String filename) {
		return false;
	}
	
    @Override
	public boolean playAudio(String base, String filename, String actionCode) {
		return false;
	}
    
    @Override
	public boolean playBmovVideo(String base, String filename) {
		return false;
	}
	
	/**
	 * Scripts that ask for ids get null, not an empty value.
	 */
	public String getContentId(String base) {
		return null;
	}
	
	public String getDeviceId(String base) {
		return null;
	}
	
	public String getBmovBaseUrl() {
		return null;
	}
	
    @Override
	public boolean openWeb(String base, String url) {
	    return false;
	}
}
