/*
 * Returns a fixed message, as a function object, for failed local inbox message reads.
 */
package com.salesforce.marketingcloud.storage.db

private object CursorToInboxMessageLog : () -> String {

    override fun invoke() = "Failed to read InboxMessage from our local storage."
}
