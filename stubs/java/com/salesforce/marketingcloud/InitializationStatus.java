// Stand-in for the marketing-cloud SDK's legacy InitializationStatus (the SDK is not served by any
// public registry): only its Builder type, which the tree's MCInternalComponent and
// MCCustomerComponent take in init; no legacy initialization runs here.
package com.salesforce.marketingcloud;

public final class InitializationStatus {
    public static final class Builder {
    }
}
