/*
 * Declares the contract every SDK component implements: a name, an initialization status,
 * teardown, and a JSON snapshot of its state.
 */
package com.salesforce.marketingcloud.sfmcsdk.components;

import org.json.JSONException;
import org.json.JSONObject;

public interface SFMCSdkComponent {
    String componentName();
    ComponentInitStatus init();
    void tearDown();
    JSONObject componentState() throws JSONException;
}
