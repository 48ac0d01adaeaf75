/*
 * Holds two private string constants: a platform label and a logging tag.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.identity;

public final class IdentityKt {

    private static final String PLATFORM = "Android";

    private static final String TAG = "Identity";
}
