/*
 * Plain data copy of an identity's fields, which IdentityManager saves to disk and later turns
 * back into an Identity.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.identity

data class IdentityRecord(
    val profileId: String? = null,
    val partyIdentificationName: String? = null,
    val partyIdentificationNumber: String? = null,
    val partyIdentificationType: String? = null,
    val attributes: Map<String, String> = mapOf()
)

/**
 * The record drops the registration ID and manager reference, which IdentityManager supplies again
 * when rebuilding.
 */
fun Identity.toRecord(): IdentityRecord {
    return IdentityRecord(
        profileId = profileId,
        partyIdentificationName = partyIdentificationName,
        partyIdentificationNumber = partyIdentificationNumber,
        partyIdentificationType = partyIdentificationType,
        attributes = attributes
    )
}
