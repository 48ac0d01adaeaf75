/*
 * Declares one call, showIndexes, whose boolean result is reported back to the menu.
 */
package app.feature;

/**
 * A viewer's access to the table of contents, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface NextPageFeature extends app.features.ContentsInfo {
    boolean isEnable();
    boolean showIndexes();
}
