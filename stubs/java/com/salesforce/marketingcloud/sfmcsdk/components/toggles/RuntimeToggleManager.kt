// Stand-in for the marketing-cloud SDK's RuntimeToggleManager interface and its ToggleState (the SDK
// is not served by any public registry): the members the tree's RuntimeToggleManagerImpl implements.
package com.salesforce.marketingcloud.sfmcsdk.components.toggles

enum class ToggleState { ENABLED, DISABLED, UNKNOWN }

interface RuntimeToggleManager {
    val moduleApplicationId: String

    fun clearFeatureToggle(toggleName: String)

    fun disableFeature(toggleName: String)

    fun enableFeature(toggleName: String)

    fun getFeatureState(toggleName: String): ToggleState

    fun isFeatureEnabled(toggleName: String, defaultValue: Boolean): Boolean
}
