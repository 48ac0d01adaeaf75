// Stand-in for the marketing-cloud SDK's Message base type (the SDK is not served by any public
// registry): the end date that the tree's MessageUtils checks.
package com.salesforce.marketingcloud.pushmodels

import java.util.Date

interface Message {
    val endDateUtc: Date?
}
