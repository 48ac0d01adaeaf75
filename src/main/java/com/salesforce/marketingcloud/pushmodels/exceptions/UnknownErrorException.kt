/*
 * Wraps a throwable as UNKNOWN_ERROR; a null cause message prints as "null".
 */
package com.salesforce.marketingcloud.pushmodels.exceptions

class UnknownErrorException(cause: Throwable) : PushException(ErrorCode.UNKNOWN_ERROR, "Unknown error occurred: ${cause.message}")
