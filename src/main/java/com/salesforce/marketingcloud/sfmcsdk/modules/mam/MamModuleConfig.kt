package com.salesforce.marketingcloud.sfmcsdk.modules.mam

import com.salesforce.marketingcloud.sfmcsdk.modules.Config
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Configuration for the MAM (Mobile App Messaging) module.
 * 
 * Extends the base [Config] interface to provide MAM-specific
 * configuration parameters.
 */
abstract class MamModuleConfig(moduleApplicationId: String) : Config {

    /**
     * Unlike the personalization and push configs, no default id is given, so callers must pass
     * one.
     */
    override val moduleApplicationId = moduleApplicationId
    override val moduleIdentifier: ModuleIdentifier = ModuleIdentifier.MOBILE_APP_MESSAGING
    /**
     * Fixed at 1 for all MAM configs built on this base.
     */
    override val version: Int = 1
}
