/*
 * Abstract push feature config that fixes identifier and version; the constructor supplies a
 * built-in application id when a subclass passes none.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.pushfeature

import com.salesforce.marketingcloud.sfmcsdk.modules.Config
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Configuration for the PushFeature module.
 */
abstract class PushFeatureModuleConfig(
    moduleApplicationId: String = "77f055a6-6c39-4ffb-8ef9-38ce98505f9b",
) : Config {
    override val moduleApplicationId = moduleApplicationId
    override val moduleIdentifier: ModuleIdentifier = ModuleIdentifier.PUSH_FEATURE_MODULE
    /**
     * Same value for every subclass.
     */
    override val version: Int = 1
}
