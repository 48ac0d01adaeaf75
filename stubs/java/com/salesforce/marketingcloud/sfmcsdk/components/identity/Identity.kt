// Stand-in for the marketing-cloud SDK's Identity (the SDK is not served by any public registry):
// the contact key (profile id) the app registers, kept in memory.
package com.salesforce.marketingcloud.sfmcsdk.components.identity

class Identity {
    @Volatile
    private var id: String? = null

    val profileId: String?
        get() = id

    fun setProfileId(profileId: String) {
        id = profileId
    }
}
