// Stand-in for the marketing-cloud SDK's InitializationState (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.sfmcsdk;

public enum InitializationState {
    NOT_INITIALIZED,
    INITIALIZING,
    READY
}
