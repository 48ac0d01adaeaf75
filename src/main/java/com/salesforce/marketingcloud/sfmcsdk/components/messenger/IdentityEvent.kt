/*
 * Non-sticky identity event wrapping identity-update attributes; toString prints every attribute,
 * so logging it exposes that data.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event

class IdentityEvent(val attributes: Map<String, Any>) :
    SdkEvent(Event.Producer.UNIFIED_SDK, Event.Category.IDENTITY, false) {

    override fun toString(): String {
        // Make sure you want to log this.
        return "${super.toString()}attributes=$attributes"
    }

}
