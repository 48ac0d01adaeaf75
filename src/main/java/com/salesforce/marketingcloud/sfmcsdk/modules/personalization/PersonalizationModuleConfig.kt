package com.salesforce.marketingcloud.sfmcsdk.modules.personalization

import com.salesforce.marketingcloud.sfmcsdk.modules.Config
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Configuration for the Personalization module, for use with
 * initialization of the SDK.
 */
abstract class PersonalizationModuleConfig(
    moduleApplicationId: String = "e0a94b70-06c2-44a1-b995-e1768170bd5c",
) : Config {
    /**
     * Defaults to the built-in id from the constructor when the caller passes none; this id also
     * prefixes toggle keys.
     */
    override val moduleApplicationId = moduleApplicationId
    override val moduleIdentifier: ModuleIdentifier = ModuleIdentifier.PERSONALIZATION
    /**
     * Fixed at 1 for all personalization configs built on this base.
     */
    override val version: Int = 1
}
