// Stand-in for the marketing-cloud SDK's Module base class (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.sfmcsdk.modules

abstract class Module {
    abstract val moduleIdentifier: ModuleIdentifier
}
