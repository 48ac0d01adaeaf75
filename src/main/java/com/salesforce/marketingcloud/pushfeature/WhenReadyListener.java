package com.salesforce.marketingcloud.pushfeature;

/**
 * Callback interface used to inform the caller that a push feature is ready.
 */
public interface WhenReadyListener {
    /**
     * Called with the push feature once it is ready to handle work.
     */
    void ready(PushFeature pushFeature);
}
