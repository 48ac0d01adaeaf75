/*
 * Declares the Mobile App Messaging SDK module, which overrides only its identifier.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.mam

import com.salesforce.marketingcloud.sfmcsdk.modules.Module
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Mobile App Messaging (MAM) SFMC SDK module.
 */
class MamModule : Module() {
    /**
     * Getter without a backing field, returning MOBILE_APP_MESSAGING.
     */
    override val moduleIdentifier: ModuleIdentifier
        get() = ModuleIdentifier.MOBILE_APP_MESSAGING

    companion object {
        const val TAG = "MamModule"
    }
}
