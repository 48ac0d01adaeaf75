/*
 * Judges a message valid when it lacks an end date or that instant hasn't passed yet.
 */
package com.salesforce.marketingcloud.pushmodels

internal abstract class MessageUtils private constructor() {
    companion object {
        fun isMessageValid(message: Message): Boolean {
            return message.endDateUtc == null || message.endDateUtc!!.time >= System.currentTimeMillis()
        }
    }
}
