/*
 * Base for sticky system events carrying a ccFlag; subclasses choose the producer, and toString
 * appends the flag, producer, category and stickiness.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event

abstract class GDPRStatusChangeEvent(val ccFlag: Int, producer: Event.Producer) :
    SdkEvent(producer, Event.Category.SYSTEM, true) {

    override fun toString(): String {
        return "${super.toString()} GDPRStatusChangeEvent(ccFlag=$ccFlag, producer=$producer, category=$category, sticky=$sticky)"
    }
}
