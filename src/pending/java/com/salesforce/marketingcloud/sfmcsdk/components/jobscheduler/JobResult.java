package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler;

import app.workdb.CollectionsUtil;

import v8.EnumEntries;

/**
 * Outcome a scheduled job reports back; RETRY and FAILURE are distinct outcomes.
 */
public enum JobResult {

    SUCCESS,
    RETRY,
    FAILURE,
    CANCELLED;

    private static final EnumEntries entries = CollectionsUtil.enumEntries(values());

    JobResult() {
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
