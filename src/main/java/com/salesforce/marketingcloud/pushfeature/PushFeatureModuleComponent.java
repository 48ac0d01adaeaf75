package com.salesforce.marketingcloud.pushfeature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to expose a marketing cloud component in the state fetch process
 */
public interface PushFeatureModuleComponent {
    /**
     * Get the state of this component.
     *
     * @return the state of this component
     * @throws JSONException If an issue occurs while building the state.
     */
    JSONObject componentState() throws JSONException;

    /**
     * Initializes this component, recording its status on the given builder.
     */
    void init(PushFeatureInitializationStatus.Builder status);

    /**
     * Handle any cleanup if need and or clear data as required
     *
     * @param clearData if true the data associated with this component should be cleared.
     */
    void tearDown(boolean clearData);

    /**
     * @return a unique name to use as a key when building the top level state
     */
    String componentName();

}
