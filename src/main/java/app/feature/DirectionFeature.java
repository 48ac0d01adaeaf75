/*
 * Declares the page-navigation calls a viewer offers the menu. The position is read through
 * getCurrentPage and getContentsMax and is counted in the unit that getPerType names.
 */
package app.feature;

import app.model.Orientation;

/**
 * A viewer's access to page turning and the page position, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface DirectionFeature extends app.features.ContentsInfo {
    boolean isEnable();
    void nextPage();
    void prevPage();
    int getCurrentPage();
    int getContentsMax();
    void jumpPage(double num);
    PerType getPerType();
    int getDispPageCount();
    Orientation getDirection();
}
