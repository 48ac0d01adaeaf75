/*
 * Image view tied to one Indicator whose drawing also applies a font size. Each time it draws
 * while selected, it reaches the ViewerSettingsView behind the indicator's movedListener and
 * passes a FontSize chosen by the indicator's position to that view's pending changer. It then
 * clears the changer, so later redraws change nothing until a new changer is set.
 */
package app.viewer.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import app.model.FontSize;

import jp.telbevo.reader.commonmenu.viewer.ThumbnailLayoutUpdater;
import jp.telbevo.reader.commonmenu.viewer.ViewerSettingsView;
import jp.telbevo.reader.viewer.config.parts.Indicator;

public final class IndicatorView extends ImageView {
    public final Indicator indicator;

    public IndicatorView(Indicator indicator, Context context) {
        super(context);
        this.indicator = indicator;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            Indicator indicator = this.indicator;
            ThumbnailCallback thumbnailCallback = indicator.movedListener;
            if (thumbnailCallback != null) {
                int i = indicator.position;
                // The casts require the listener to be a ThumbnailLayoutUpdater whose target is a
                // ViewerSettingsView; any other implementation throws ClassCastException here.
                ViewerSettingsView viewerSettingsView = (ViewerSettingsView) ((ThumbnailLayoutUpdater) thumbnailCallback).target;
                // A position of -1 or below, or no pending changer, skips the change.
                if (i <= -1 || viewerSettingsView.mFontSizeChanger == null) {
                    return;
                }
                // The selected position maps to the next font size entry.
                viewerSettingsView.mFontSizeChanger.changeFontChangeSize(FontSize.values()[i + 1]);
                viewerSettingsView.mFontSizeChanger = null;
            }
        }
    }
}
