/*
 * Wraps a page view in a ViewFlipper so that a popup can be flipped in over it. The main view is
 * always the first child, and at most one popup view is the second. Page actions and popup
 * navigation are forwarded to the main view. switchToPopupView and removePopupView move between
 * the two children and report a close back to the main view, so its current popup index resets.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class PageViewWrapper extends ViewFlipper implements IPageView {

    private IPageView  mMainView;

    private View  mPopupView;

    private Popup mPopup;

    public PageViewWrapper(Context context, View view) {
        super(context);

        // Rejects any view that does not also implement IPageView, because every forwarding method
        // calls through mMainView.
        if (!(view instanceof IPageView)) {
            throw new IllegalArgumentException("view must be IPageView");
        }

        this.mMainView = (IPageView) view;
        addView(view);
    }

    @Override
    public void applySetting(IViewerSetting setting) {
        LogUtil.mark();
        if (mMainView != null) {
            mMainView.applySetting(setting);
        }
        // The popup content is cast to IPageView, and any exception from the cast or the call is
        // caught and dropped; the main view has already received the setting by then.
        try {
            if (mPopup != null) {
                ((IPageView)mPopup.contentView()).applySetting(setting);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        // PageViewからViewを外す
        removeAllViews();
        mMainView.destroy();
    }

    @Override
    public boolean  goNextPopup() {
    	LogUtil.mark();
        return mMainView.goNextPopup();
    }

    @Override
    public boolean  goPrevPopup() {
    	LogUtil.mark();
        return mMainView.goPrevPopup();
    }

    public synchronized boolean isPopupMode() {
        return mPopupView != null;
    }

    @Override
    public void onClosedPopup() {
        mMainView.onClosedPopup();
    }

    @Override
    public void onOpenedPopup(int page) {
        mMainView.onOpenedPopup(page);
    }

    @Override
    public void onReceiveAction(RichActionContent event) {
        mMainView.onReceiveAction(event);
    }

    public synchronized void removePopupView() {
    	LogUtil.mark();
        // showPrevious flips back to the main view before the popup child is removed and
        // onClosedPopup resets the main view's popup index.
        if (mPopupView != null) {
            // PopView to MainView
            showPrevious();
            removeView(mPopupView);
            mPopupView = null;
            onClosedPopup();
        }
    }

    @Override
    public void setEventListener(IPageViewListener listener) {
        mMainView.setEventListener(listener);
    }

    @Override
    public void stop() {
        mMainView.stop();
    }

    public synchronized void switchToPopupView(Popup popup) {
        // Closing an open popup first keeps at most one popup child in the flipper, and that path
        // also calls onClosedPopup.
        if (isPopupMode()) {
            removePopupView();
        }

        LogUtil.mark();
        if (mPopupView == null) {
            mPopup = popup;
            mPopupView = popup.popupView();
            addView(popup.popupView());
            // The popup was appended after the main view, so showNext displays it.
            showNext();
        }
    }
}
