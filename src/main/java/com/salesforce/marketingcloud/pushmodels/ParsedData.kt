/*
 * Decoded context fields: source and destination bitmasks, plus a buId that is null when decoding
 * fails.
 */
package com.salesforce.marketingcloud.pushmodels

internal data class ParsedData(val source: Int, val destinations: Int, val buId: String?)
