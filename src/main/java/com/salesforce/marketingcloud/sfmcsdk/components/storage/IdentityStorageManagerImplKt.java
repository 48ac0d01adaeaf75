/*
 * Holds the SQL that creates identity_storage, together with its table name and a log tag.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.storage;

public final class IdentityStorageManagerImplKt {

    /**
     * profile_id is the primary key, so the table holds at most one row per profile.
     */
    static final String CREATE_TABLE_STATEMENT = "CREATE TABLE identity_storage (\n    profile_id VARCHAR PRIMARY KEY,\n    party_identification_name VARCHAR,\n    party_identification_number VARCHAR,\n    party_identification_type VARCHAR,\n    attributes VARCHAR,\n    timestamp LONG,\n    version INT\n)";
    private static final String TABLE_NAME = "identity_storage";
    private static final String TAG = "IdentityStorageManagerImpl";
}
