/*
 * Declares only isEnable, redeclared from ContentsInfo.
 */
package app.feature;

/**
 * A viewer's access to sharing, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface SettingsFeature extends app.features.ContentsInfo {
    boolean isEnable();
}
