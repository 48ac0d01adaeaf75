package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

import app.workdb.CollectionsUtil;

/**
 * Only one priority level exists, so every event shares it.
 */
public enum Priority {
    NORMAL;

    private static final v8.EnumEntries entries = CollectionsUtil.enumEntries(values());

    Priority() {
    }

    public static v8.EnumEntries getEntries() {
        return entries;
    }
}
