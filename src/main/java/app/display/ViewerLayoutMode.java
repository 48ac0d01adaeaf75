/*
 * Names the two navigation-bar positions that the viewer's landscape layout tells apart.
 */
package app.display;

/**
 * Where the system navigation bar sits beside the viewer in landscape: below it, or beside it
 * (phones move the bar to the side), which moves the viewer's margins (DeviceUtil.getLayoutMode).
 */
public enum ViewerLayoutMode {
    BOTTOM,
    BESIDE
}
