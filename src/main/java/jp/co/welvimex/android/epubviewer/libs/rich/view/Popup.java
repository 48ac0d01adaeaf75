/*
 * Builds the popup window from an inflated layout, places the given content view in its content
 * container and wires the close, zoom-in and zoom-out buttons. Closing and showing go through the
 * owning PageViewWrapper, which flips between the page and this popup. Zooming is passed to the
 * content view when it is a WebPageView or a NativePageView.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.telbevo.reader2.R;
import jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview.NativePageView;
import jp.co.welvimex.android.epubviewer.libs.rich.view.webview.WebPageView;

/**
 * ポップアップに表示するView群のラッパ。
 * ナビゲーションの部分はこのクラスに任せる。
 *
 */
public class Popup {

    // ポップアップを登録するViewGroup
    private PageViewWrapper  mParent;

    // ポップアップWindowのView
    private View    mPopup;

    // ポップアップWindowの中身のView
    private View    mContentView;

    /**
     * 新しくPopupを生成する。
     *
     * @param content 中身のView
     */
    public Popup(Context context, View content, PageViewWrapper parent) {
        // ページを登録する箱のView
        mParent  = parent;
        mContentView = content;

        mPopup = View.inflate(context, R.layout.bps_epubviewer_rich_popup_1, null);

        final ViewGroup contentContainer = (ViewGroup) mPopup.findViewById(R.id.content);
        // Android refuses to add a view that already has a parent, so the content passed in must
        // not be attached anywhere else.
        contentContainer.addView(content);

        // Close button
        final View closeButton = mPopup.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the popup from the wrapper, which also tells the main page view that the
                // popup closed.
                mParent.removePopupView();
            }
        });

        // Zoom in
        mPopup.findViewById(R.id.btn_zoomin).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                zoomIn();
            }
        });
        
        // Zoom out
        mPopup.findViewById(R.id.btn_zoomout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                zoomOut();
            }
        });
    }
    
    private void zoomIn() {
        // Content of any other view type is left unchanged by the zoom buttons.
        if (mContentView instanceof WebPageView) {
            ((WebPageView)mContentView).enlargeTextSize();
        } else if (mContentView instanceof NativePageView) {
            ((NativePageView)mContentView).enlargeTextsize();
        }
    }
    
    private void zoomOut() {
        if (mContentView instanceof WebPageView) {
            ((WebPageView)mContentView).reduceTextSize();
        } else if (mContentView instanceof NativePageView) {
            ((NativePageView)mContentView).reduceTextSize();
        }
    }

    /**
     * コンテンツのViewを返す
     */
    public View contentView() {
        return mContentView;
    }

    /**
     * 表示用Viewを返す
     *
     * @return NativePopupViewとNavigationを含むViewGroup
     */
    public View popupView() {
        return mPopup;
    }

    /**
     * 表示する
     */
    public void show() {
    	// Replaces whatever popup the wrapper shows now, since switchToPopupView closes an open
    	// one first.
    	mParent.switchToPopupView(this);
    }

}
