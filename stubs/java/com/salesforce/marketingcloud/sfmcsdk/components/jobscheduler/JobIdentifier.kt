// Stand-in for the marketing-cloud SDK's JobIdentifier (the SDK is not served by any public
// registry): what a JobScheduler hands back for a scheduled job, the id of its work request.
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import java.util.UUID

data class JobIdentifier(val workId: UUID)
