/*
 * Non-sticky system event from the unified SDK carrying the attributes of an app-backgrounded
 * event.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event

data class OnApplicationBackgroundEvent(val attributes: Map<String, Any>) : SdkEvent(
    producer = Event.Producer.UNIFIED_SDK,
    category = Event.Category.SYSTEM,
    sticky = false
)
