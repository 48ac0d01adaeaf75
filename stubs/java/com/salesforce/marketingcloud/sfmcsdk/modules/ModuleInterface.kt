// Stand-in for the marketing-cloud SDK's ModuleInterface (the SDK is not served by any public
// registry): the members the tree's modules implement.
package com.salesforce.marketingcloud.sfmcsdk.modules

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobConfig
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobResult
import org.json.JSONObject

interface ModuleInterface {
    fun getState(): JSONObject

    fun onPerformJob(sdk: SFMCSdk, jobConfig: JobConfig): JobResult
}
