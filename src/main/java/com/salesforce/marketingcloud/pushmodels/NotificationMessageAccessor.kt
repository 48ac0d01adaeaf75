/*
 * Static entry points for Java callers. One parses push data by delegating to
 * NotificationMessage.fromPushData and is declared to throw InvalidJsonException,
 * MissingFieldException or UnsupportedWidgetException. The other sets a message's notificationId.
 */
package com.salesforce.marketingcloud.pushmodels

import com.salesforce.marketingcloud.pushmodels.exceptions.InvalidJsonException
import com.salesforce.marketingcloud.pushmodels.exceptions.MissingFieldException
import com.salesforce.marketingcloud.pushmodels.exceptions.UnsupportedWidgetException

class NotificationMessageAccessor {
    companion object {
        @JvmStatic
        @Throws(InvalidJsonException::class, MissingFieldException::class, UnsupportedWidgetException::class)
        fun fromPushData(data: Map<String, String>): NotificationMessage {
            return NotificationMessage.fromPushData(data)
        }

        @JvmStatic
        fun notificationId(message: NotificationMessage, id: Int) {
            message.notificationId = id
        }
    }

}
