/*
 * Declares the personalization SDK module, which overrides only its identifier.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.personalization

import com.salesforce.marketingcloud.sfmcsdk.modules.Module
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Personalization SFMC SDK module.
 */
class PersonalizationModule : Module() {
    override val moduleIdentifier: ModuleIdentifier
        get() = ModuleIdentifier.PERSONALIZATION

    companion object {
        /**
         * The tag text differs from the class name and reads PersonalizationSdkModule.
         */
        const val TAG = "PersonalizationSdkModule"
    }
}
