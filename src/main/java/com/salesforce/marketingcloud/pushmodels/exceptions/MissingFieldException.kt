/*
 * Signals an absent required field, tagged MISSING_FIELD, naming that field.
 */
package com.salesforce.marketingcloud.pushmodels.exceptions

class MissingFieldException(fieldName: String) : PushException(ErrorCode.MISSING_FIELD, "Missing required field: $fieldName")
