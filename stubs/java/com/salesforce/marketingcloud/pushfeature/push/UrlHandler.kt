// Stand-in for the marketing-cloud SDK's UrlHandler (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.pushfeature.push

import android.app.PendingIntent
import android.content.Context

fun interface UrlHandler {
    fun handleUrl(context: Context, url: String, urlSource: String): PendingIntent?
}
