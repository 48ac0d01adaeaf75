/*
 * Schedules a job from its configuration against an Android context, returning a JobIdentifier or
 * throwing.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler;

import android.content.Context;

public interface JobScheduler {

    JobIdentifier schedule(Context context, JobConfig jobConfig) throws Exception;
}
