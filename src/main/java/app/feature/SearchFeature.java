/*
 * Gives the ruby switch and per-key configuration. getViewerConfigurationElements lists a key's
 * choices, getViewerCurrentConfiguration reads the current one, and setViewerConfiguration sets
 * it.
 */
package app.feature;

import java.util.ArrayList;

/**
 * A viewer's access to the viewer configuration (ruby, per-key settings), handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface SearchFeature extends app.features.ContentsInfo {
    boolean isEnable();
    /**
     * Asks about one configuration item, beside the no-argument form that every feature has.
     */
    boolean isEnable(ConfigKey key);
    boolean isRubyed();
    void enableRuby();
    void disableRuby();
    ArrayList<ConfigValue> getViewerConfigurationElements(ConfigKey key);
    ConfigValue getViewerCurrentConfiguration(ConfigKey key);
    void setViewerConfiguration(ConfigKey key, ConfigValue value);
}
