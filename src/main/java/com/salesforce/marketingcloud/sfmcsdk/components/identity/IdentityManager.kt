package com.salesforce.marketingcloud.sfmcsdk.components.identity

import com.salesforce.marketingcloud.sfmcsdk.components.ComponentInitStatus
import com.salesforce.marketingcloud.sfmcsdk.components.SFMCSdkComponent
import com.salesforce.marketingcloud.sfmcsdk.components.storage.IdentityStorageManager
import com.salesforce.marketingcloud.sfmcsdk.components.utils.SdkExecutors
import com.salesforce.marketingcloud.sfmcsdk.components.utils.namedRunnable
import org.json.JSONObject

/**
 * Holds the current Identity in memory and persists changes off the caller's thread.
 */
class IdentityManager(
    private val registrationId: String,
    private val identityStorageManager: IdentityStorageManager,
    private val sdkExecutors: SdkExecutors
) : SFMCSdkComponent {

    /**
     * Volatile so readers of identity see the latest value without taking the lock.
     */
    @Volatile
    private var _identity: Identity? = null

    /**
     * Serializes init and update so one replacement of the identity cannot interleave with
     * another.
     */
    private val lock = Any()

    /**
     * Each Identity is given this manager, so edits made on it can be routed back through update.
     */
    private fun toModelObject(identityRecord: IdentityRecord) = with(identityRecord) {
        Identity(
            profileId,
            partyIdentificationName,
            partyIdentificationNumber,
            partyIdentificationType,
            attributes,
            registrationId,
            this@IdentityManager
        )
    }

    // region SFMCSdkComponent interface implementation.
    override fun componentName() = COMPONENT_NAME

    /**
     * Throws IllegalStateException if called before init, via the identity getter.
     */
    override fun componentState(): JSONObject {
        return JSONObject().apply {
            put("identity", identity.toJson())
        }
    }
    // endregion

    /**
     * Last known [Identity].
     * Throws [IllegalStateException] if the caller has not initialized the component.
     */
    val identity: Identity
        get() {
            // Null until init runs; no default identity is ever created.
            return _identity ?: throw IllegalStateException("init() must be called first")
        }

    /**
     * Loads the stored [Identity].
     */
    override fun init(): ComponentInitStatus {
        // Reads storage under the lock, so an update racing with init cannot be overwritten by a
        // stale load.
        synchronized(lock) {
            // The registration ID comes from this manager, not from the stored record.
            _identity = toModelObject(identityStorageManager.getIdentity())
        }
        // Always reports success; a failing storage read propagates as an exception instead.
        return ComponentInitStatus.Success(componentName())
    }

    /**
     * Not currently used.
     */
    override fun tearDown() {
    }

    /**
     * Usage of [toString] defaults to [identity]'s `toString()` .
     */
    override fun toString(): String = identity.toString()

    /**
     * Internal method to set the [Identity] locally and saves to disk.
     *
     * @param identity Identity, preferably a mutated object.
     * @param shouldTrackEvent Determines if we should track an identity event.
     */
    fun update(identity: Identity, shouldTrackEvent: Boolean) {
        synchronized(lock) {
            // The in-memory value changes at once, before the disk write finishes, so readers may
            // see it ahead of storage.
            _identity = identity

            // Save and event tracking run later on the disk executor; the lock only covers
            // scheduling them.
            sdkExecutors.diskIO.namedRunnable("UpdateIdentityDb") {
                identityStorageManager.saveIdentity(identity.toRecord())
                if (shouldTrackEvent) {
                    // The event is tracked only after the save, and createIdentityEvent may yield
                    // null, in which case nothing is tracked.
                    identity.createIdentityEvent()?.track()
                }
            }
        }
    }

    /**
     * The component name is constant, so componentName and init status always report the same
     * value.
     */
    companion object {
        private const val COMPONENT_NAME = "IdentityManager"
    }
}
