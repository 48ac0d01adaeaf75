// Stand-in for the marketing-cloud SDK's Identity (the SDK is not served by any public registry):
// the contact key (profile id) the app registers, the party identification and attributes that the
// tree's IdentityManager stores, their Builder that IdentityEditor edits, and the DSL marker of the
// editors. A profile id set here is handed to the IdentityManager that loaded the identity, if any.
package com.salesforce.marketingcloud.sfmcsdk.components.identity

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import org.json.JSONObject

@DslMarker
annotation class IdentityMarker

class Identity(
    profileId: String? = null,
    val partyIdentificationName: String? = null,
    val partyIdentificationNumber: String? = null,
    val partyIdentificationType: String? = null,
    val attributes: Map<String, String> = mapOf(),
    private val registrationId: String? = null,
    private val manager: IdentityManager? = null
) {
    @Volatile
    private var id: String? = profileId

    val profileId: String?
        get() = id

    fun setProfileId(profileId: String) {
        id = profileId
        manager?.update(this, true)
    }

    fun toJson(): JSONObject = JSONObject().apply {
        put("registrationId", registrationId)
        put("profileId", id)
        put("partyIdentificationName", partyIdentificationName)
        put("partyIdentificationNumber", partyIdentificationNumber)
        put("partyIdentificationType", partyIdentificationType)
        put("attributes", JSONObject(attributes))
    }

    /** The "IdentityUpdate" event with this identity's values. */
    fun createIdentityEvent(): Event? = object : Event {
        override fun name() = "IdentityUpdate"

        override fun attributes(): Map<String, Any> = toJson().let { json -> json.keys().asSequence().associateWith { json.get(it) } }
    }

    class Builder {
        private var pid: String? = null
        private var name: String? = null
        private var number: String? = null
        private var type: String? = null
        private val attributes = mutableMapOf<String, String>()

        val profileId: String? get() = pid
        val partyIdentificationName: String? get() = name
        val partyIdentificationNumber: String? get() = number
        val partyIdentificationType: String? get() = type

        fun setProfileId(value: String) { pid = value }
        fun setPartyIdentificationName(value: String?) { name = value }
        fun setPartyIdentificationNumber(value: String?) { number = value }
        fun setPartyIdentificationType(value: String?) { type = value }
        fun putAttribute(key: String, value: String) { attributes[key] = value }
        fun putAllAttributes(map: Map<String, String>) = attributes.putAll(map)
        fun setAttributes(map: Map<String, String>) { attributes.clear(); attributes.putAll(map) }
        fun clearAttribute(key: String) { attributes.remove(key) }
        fun clearAttributes(vararg keys: String) = clearAttributes(keys.asList())
        fun clearAttributes(keys: List<String>) { attributes.keys.removeAll(keys) }
        fun clearAllAttributes() = attributes.clear()
    }
}
