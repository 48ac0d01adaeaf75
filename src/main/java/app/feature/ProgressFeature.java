/*
 * Declares nothing beyond isEnable, which is redeclared from ContentsInfo.
 */
package app.feature;

/**
 * A viewer's access to the read mode, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface ProgressFeature extends app.features.ContentsInfo {
    boolean isEnable();
}
