/*
 * Contract for a page view that receives rich actions as a RichActionListener, applies viewer
 * settings, steps through popups and reports events to a listener; the meaning of the booleans
 * returned by goNextPopup and goPrevPopup is left to implementations.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionListener;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;

public interface IPageView extends RichActionListener {

    public void applySetting(IViewerSetting setting);

    public void destroy();

    public boolean goNextPopup();

    public boolean goPrevPopup();

    public void onClosedPopup();

    public void onOpenedPopup(int scrollY);

    @Override
    public void onReceiveAction(RichActionContent content);

    public void setEventListener(IPageViewListener listener);

    public void stop();
}
