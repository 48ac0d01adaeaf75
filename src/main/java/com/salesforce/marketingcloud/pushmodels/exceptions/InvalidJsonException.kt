/*
 * Signals unparsable JSON, tagged INVALID_JSON, prefixing the given detail message.
 */
package com.salesforce.marketingcloud.pushmodels.exceptions

class InvalidJsonException(message: String) : PushException(ErrorCode.INVALID_JSON, "Invalid json: $message")
