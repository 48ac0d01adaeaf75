/*
 * Declares the push feature SDK module, which overrides only the identifier it reports.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.pushfeature

import com.salesforce.marketingcloud.sfmcsdk.modules.Module
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * PushFeature SFMC SDK module.
 */
class PushFeatureModule : Module() {
    
    /**
     * Reports PUSH_FEATURE_MODULE through a getter with no backing field.
     */
    override val moduleIdentifier: ModuleIdentifier
        get() = ModuleIdentifier.PUSH_FEATURE_MODULE

    companion object {
        /** Module tag for logging purposes */
        const val TAG = "PushFeatureModule"
    }
}
