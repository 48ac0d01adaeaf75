/*
 * Names the columns of the identity_storage table created in IdentityStorageManagerImplKt. The
 * seven constants match that table's seven columns one to one, so renaming one means changing both
 * places.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.storage;

public final class Columns {

    public static final String ATTRIBUTES = "attributes";

    public static final Columns INSTANCE = new Columns();

    public static final String PARTY_IDENTIFICATION_NAME = "party_identification_name";

    public static final String PARTY_IDENTIFICATION_NUMBER = "party_identification_number";

    public static final String PARTY_IDENTIFICATION_TYPE = "party_identification_type";

    public static final String PROFILE_ID = "profile_id";

    public static final String TIMESTAMP = "timestamp";

    public static final String VERSION = "version";

    private Columns() {
    }
}
