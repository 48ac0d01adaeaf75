/*
 * Action aimed at a comic frame through a FrameReference, which Comic.getFrameWithReference can
 * resolve.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;

public class FrameAction extends Action {

    public FrameReference reference;
    
}
