/*
 * Signals unloadable media, tagged BAD_MEDIA, with the URL in its message.
 */
package com.salesforce.marketingcloud.pushmodels.exceptions

class BadMediaException(url: String) : PushException(ErrorCode.BAD_MEDIA, "Unable to load media $url")
