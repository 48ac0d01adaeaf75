/*
 * Contract for a component that reports its name and JSON state, and tears down given whether the
 * device is rooted.
 */
package com.salesforce.marketingcloud;

import org.json.JSONObject;

public interface MCComponent {

    String componentName();

    JSONObject componentState();

    void tearDown(boolean deviceRooted);
}
