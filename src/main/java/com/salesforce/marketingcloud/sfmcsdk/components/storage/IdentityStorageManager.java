/*
 * Persists, loads and clears an IdentityRecord; saving and clearing each return a boolean.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.storage;

import com.salesforce.marketingcloud.sfmcsdk.components.identity.IdentityRecord;

public interface IdentityStorageManager {

    boolean clearIdentity();

    IdentityRecord getIdentity();

    boolean saveIdentity(IdentityRecord identityRecord);
}
