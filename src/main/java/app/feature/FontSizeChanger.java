/*
 * Declares one change call per viewer setting, each taking that setting's model type, plus
 * endSetting to finish a round of changes.
 */
package app.feature;

import app.model.ColorTone;
import app.model.FontFamily;
import app.model.FontSize;
import app.model.MarginSize;
import app.model.Orientation;
import app.model.PageEdgeState;
import app.model.PageTurnEffect;
import app.model.TouchOperation;

/**
 * A viewer's access to the viewer settings (font, margin, direction, colour, page effect, tap), handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface FontSizeChanger extends app.features.ContentsInfo {
    /**
     * Redeclared from ContentsInfo with the same signature, so a single implementation serves both
     * interfaces.
     */
    boolean isEnable();
    void changeAutoBookmark(PageEdgeState autoBookMark);
    void changeColorTheme(ColorTone colorTheme);
    void changeDirectionChangeSize(Orientation direction);
    void changeFontChangeSize(FontSize fontSize);
    void changeFontKindChangeSize(FontFamily fontKind);
    void changeMarginChangeSize(MarginSize marginSize);
    void changePageEffect(PageTurnEffect effect);
    void changeTap(TouchOperation tap);
    void endSetting();
}
