/*
 * Adapts a ViewerState to the IViewerSetting interface. Whenever a state is supplied, in the
 * constructor or through setConfig, applyDefaults is called on it.
 */
package jp.co.welvimex.android.epubviewer.app;

import android.webkit.WebSettings;

import jp.telbevo.reader.viewer.config.ViewerState;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;

public class ViewerSetting implements IViewerSetting {

    public ViewerSetting(ViewerState config) {
        mConfig = config;
        fillDefault();
    }
    
    private void fillDefault() {
        mConfig.applyDefaults();
    }
    
    private ViewerState mConfig;

    public ViewerState getConfig() {
        return mConfig;
    }

    /**
     * Replacing the config reapplies defaults, so getConfig always returns a state that has passed
     * through applyDefaults.
     */
    public void setConfig(ViewerState config) {
        mConfig = config;
        fillDefault();
    }
    
    @Override
    public WebSettings.TextSize getTextSize() {
        return null;
    }

    @Override
    public boolean isShowRubyEnabled() {
        return true;
    }

    @Override
    public void setTextSize(WebSettings.TextSize textSize) {
    }

    @Override
    public void enlargeTextSize() {
    }

    @Override
    public void reduceTextSize() {
    }
}
