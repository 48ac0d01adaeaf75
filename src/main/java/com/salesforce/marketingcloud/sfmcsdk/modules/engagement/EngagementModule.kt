/*
 * Declares the engagement SDK module, which overrides only the identifier it reports.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.engagement

import com.salesforce.marketingcloud.sfmcsdk.modules.Module
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleIdentifier

/**
 * Engagement SFMC SDK module.
 */
class EngagementModule : Module() {
    /**
     * Getter with no backing field, returning ENGAGEMENT.
     */
    override val moduleIdentifier: ModuleIdentifier
        get() = ModuleIdentifier.ENGAGEMENT

    companion object {
        const val TAG = "EngagementModule"
    }
}
