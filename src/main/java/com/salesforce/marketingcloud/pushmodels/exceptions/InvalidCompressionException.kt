/*
 * Signals bad compression, tagged INVALID_COMPRESSION, prefixing the given detail message.
 */
package com.salesforce.marketingcloud.pushmodels.exceptions

class InvalidCompressionException(message: String) : PushException(ErrorCode.INVALID_COMPRESSION, "Invalid compression: $message")
