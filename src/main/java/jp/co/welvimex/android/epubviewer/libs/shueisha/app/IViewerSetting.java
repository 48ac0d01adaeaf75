/*
 * Lets the page views read the text size and ruby flag, and change the text size either to a given
 * value or by enlarge and reduce calls.
 */
package jp.co.welvimex.android.epubviewer.libs.shueisha.app;

import android.webkit.WebSettings;

/**
 * The reader's display settings that the EPUB page views apply.
 */
public interface IViewerSetting {

    WebSettings.TextSize getTextSize();

    boolean isShowRubyEnabled();

    void setTextSize(WebSettings.TextSize textSize);

    void enlargeTextSize();

    void reduceTextSize();
}
