/*
 * Base for push events: it fixes producer PUSH_FEATURE_MODULE and category ENGAGEMENT on SdkEvent,
 * defaults sticky to false, and requires subclasses to serialize themselves through toJson.
 */
package com.salesforce.marketingcloud.pushmodels

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import com.salesforce.marketingcloud.sfmcsdk.components.messenger.SdkEvent
import org.json.JSONException
import org.json.JSONObject

abstract class PushEvent(sticky: Boolean = false) : SdkEvent(
    producer = Event.Producer.PUSH_FEATURE_MODULE,
    category = Event.Category.ENGAGEMENT,
    sticky = sticky
) {
    @Throws(JSONException::class)
    abstract fun toJson(): JSONObject
}
