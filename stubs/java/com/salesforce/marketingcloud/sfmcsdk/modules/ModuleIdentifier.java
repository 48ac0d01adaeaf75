// Stand-in for the marketing-cloud SDK's module identifiers (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.sfmcsdk.modules;

public enum ModuleIdentifier {
    ENGAGEMENT,
    MOBILE_APP_MESSAGING,
    PERSONALIZATION,
    PUSH_FEATURE_MODULE
}
