/*
 * Returns a fixed message, as a function object, for a failed region read from the database.
 */
package com.salesforce.marketingcloud.storage.db

private object CursorToRegionLog : () -> String {

    override fun invoke() = "Unable to read region from DB"
}
