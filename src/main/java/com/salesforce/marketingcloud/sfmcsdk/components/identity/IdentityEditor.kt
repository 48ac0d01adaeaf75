package com.salesforce.marketingcloud.sfmcsdk.components.identity

/**
 * The [IdentityEditor] is provided inside a `build` lambda of `track` and `setIdentity` functions.
 * This object provides the ability to make changes to an [Identity.Builder], such as the
 * ability to update values of the [Identity] object or add/remove [Identity.attributes]. This object
 * shouldn't be used standalone, and it provides seamless API support in the lambda.
 *
 * This object is the delegate equivalent to [Identity.Builder] and a specialized
 * editor that makes it easier to make changes to [Identity] objects
 */
@IdentityMarker
class IdentityEditor(internal val builder: Identity.Builder) {

    /**
     * The [AttributesEditor] for modifying attribute entries.
     */
    val attributes = AttributesEditor(builder)

    /**
     * The provided end user ID value.
     *
     * A null value leaves the current value unchanged.
     */
    var profileId: String?
        get() = builder.profileId
        set(value) {
            // Unlike the party fields, profileId cannot be cleared through this editor; assigning
            // null is ignored.
            value?.let { builder.setProfileId(it) }
        }

    /**
     * The party identification number of the [Identity].
     */
    var partyIdentificationNumber: String?
        get() = builder.partyIdentificationNumber
        set(value) {
            // Null is passed through, so assigning null clears this field.
            builder.setPartyIdentificationNumber(value)
        }

    /**
     * The `partyIdentificationType` field of a [Identity].
     */
    var partyIdentificationType: String?
        get() = builder.partyIdentificationType
        set(value) {
            // Null is passed through, so assigning null clears this field.
            builder.setPartyIdentificationType(value)
        }

    /**
     * The name of the user.
     */
    var partyIdentificationName: String?
        get() = builder.partyIdentificationName
        set(value) {
            // Null is passed through, so assigning null clears this field.
            builder.setPartyIdentificationName(value)
        }
}
