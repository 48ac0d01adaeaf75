/*
 * Enumerates the four outcomes a scheduled job can report, and exposes them as a Kotlin entries
 * list built once from values().
 */
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum JobResult {

    SUCCESS,
    RETRY,
    FAILURE,
    CANCELLED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    JobResult() {
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
