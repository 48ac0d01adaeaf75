/*
 * Returns a fixed message, as a function object, when building inbox message ContentValues fails.
 */
package com.salesforce.marketingcloud.storage.db

private object ToContentValuesLog : () -> String {

    override fun invoke() = "Unable to create ContentValues for InboxMessage.  Update failed"
}
