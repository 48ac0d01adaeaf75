/*
 * Keeps one identity record in a SQLite table and encrypts each text field and the attribute map
 * one by one with the EncryptionManager before writing. On read, the newest row by timestamp is
 * decoded back into an IdentityRecord. Encryption and decryption failures fall back to the raw
 * text and do not fail the whole call. Reads that fail or find nothing give an empty default
 * record. The companion functions create, drop and check the table and must have made it before
 * any instance reads or writes.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.salesforce.marketingcloud.sfmcsdk.components.encryption.EncryptionManager
import com.salesforce.marketingcloud.sfmcsdk.components.identity.IdentityRecord
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import com.salesforce.marketingcloud.sfmcsdk.util.SFMCExtension.toMap
import org.json.JSONObject

/**
 * Implementation of IdentityStorageManager using SQLiteDatabase for profile data storage.
 */
internal class IdentityStorageManagerImpl(
    private val database: SQLiteDatabase,
    private val encryptionManager: EncryptionManager,
) : IdentityStorageManager {

    /**
     * Returns true even when zero rows were deleted. It returns false only when the delete throws.
     */
    override fun clearIdentity(): Boolean {
        return try {
            val deleted = deleteAllIdentities()
            SdkLogger.Unified.d(TAG) { "Cleared identity (deleted $deleted rows)" }
            true
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG, e) { "Failed to clear identity: ${e.message}" }
            false
        }
    }

    /**
     * Never returns null, so callers cannot tell "nothing saved" from "load failed": both give an
     * all-null record with empty attributes.
     */
    override fun getIdentity(): IdentityRecord {
        return loadIdentityRecordFromDb() ?: createDefaultIdentityRecord()
    }

    /**
     * insertWithOnConflict reports errors by returning -1 rather than throwing, so both that value
     * and any exception map to false.
     */
    override fun saveIdentity(identity: IdentityRecord): Boolean {
        return try {
            val rowId = insertOrReplace(putValues(identity))
            if (rowId != -1L) {
                SdkLogger.Unified.d(TAG) { "Saved identity successfully" }
                true
            } else {
                SdkLogger.Unified.w(TAG) { "Failed to save identity" }
                false
            }
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG, e) { "Failed to save identity: ${e.message}" }
            false
        }
    }

    /**
     * Convert cursor to IdentityRecord
     */
    private fun cursorToIdentityRecord(cursor: Cursor): IdentityRecord? {
        // The early return inside the inline use block still runs its finally, so the cursor is
        // closed on every path.
        return cursor.use { c ->
            if (c.count == 0) return null

            try {
                // The query sorts newest first, so only the latest row is read and any older rows
                // are ignored.
                c.moveToFirst()

                // getColumnIndexOrThrow throws when a column is missing. The catch below turns
                // that into a null record.
                val encryptedProfileId = c.getString(c.getColumnIndexOrThrow(COLUMN_PROFILE_ID))
                val encryptedPartyIdentificationName = c.getString(c.getColumnIndexOrThrow(COLUMN_PARTY_IDENTIFICATION_NAME))
                val encryptedPartyIdentificationNumber = c.getString(c.getColumnIndexOrThrow(COLUMN_PARTY_IDENTIFICATION_NUMBER))
                val encryptedPartyIdentificationType = c.getString(c.getColumnIndexOrThrow(COLUMN_PARTY_IDENTIFICATION_TYPE))

                // Decrypt fields individually with fallback
                val profileId = decryptField("profileId", encryptedProfileId)
                // When decryption throws, the stored string is returned as is. A value that
                // encryptField saved as plain text after an encryption failure therefore comes
                // back as it was stored.
                val partyIdentificationName = decryptField("partyIdentificationName", encryptedPartyIdentificationName)
                val partyIdentificationNumber = decryptField("partyIdentificationNumber", encryptedPartyIdentificationNumber)
                val partyIdentificationType = decryptField("partyIdentificationType", encryptedPartyIdentificationType)

                // Handle attributes
                val encryptedAttributes = c.getString(c.getColumnIndexOrThrow(COLUMN_ATTRIBUTES))
                var attributes = emptyMap<String, String>()
                // A null column means the attribute map was empty at save time, because putValues
                // stores null instead of "{}".
                if (encryptedAttributes != null) {
                    try {
                        val attributesJsonString = encryptionManager.decrypt(encryptedAttributes)
                        if (attributesJsonString != null){
                            // Values that are not strings are turned into their toString form; for
                            // example, a JSON number 5 becomes "5".
                            attributes = JSONObject(attributesJsonString)
                                .toMap()
                                .mapValues { it.value.toString() }
                        }
                    } catch (e: Exception) {
                        // Unlike the four text fields, attributes have no raw-value fallback. A
                        // failure here gives an empty map while the other fields still load.
                        SdkLogger.Unified.e(TAG, e) { "Failed to decrypt or parse attributes: ${e.message}, using empty attributes" }
                    }
                }

                val identity = IdentityRecord(
                    profileId = profileId,
                    partyIdentificationName = partyIdentificationName,
                    partyIdentificationNumber = partyIdentificationNumber,
                    partyIdentificationType = partyIdentificationType,
                    attributes = attributes
                )

                identity
            } catch (e: Exception) {
                // Any parse failure, including a missing column, makes the whole record null, and
                // getIdentity then returns the default record.
                SdkLogger.Unified.w(TAG) { "Failed to parse identity from cursor: ${e.message}" }
                null
            }
        }
    }

    /**
     * A null column stays null and never reaches the encryption manager.
     */
    private fun decryptField(fieldName: String, encryptedValue: String?): String? {
        return encryptedValue?.let {
            try {
                encryptionManager.decrypt(it)
            } catch (e: Exception) {
                SdkLogger.Unified.e(TAG, e) { "Failed to decrypt $fieldName, using encrypted value: ${e.message}" }
                it
            }
        }
    }

    /**
     * Delete all identities from storage
     */
    private fun deleteAllIdentities(): Int {
        // Null where clause and arguments delete every row, and the count of removed rows is
        // returned.
        return database.delete(TABLE_IDENTITY, null, null)
    }

    /**
     * Encrypt a field value with fallback to unencrypted value on failure
     */
    private fun encryptField(fieldName: String, value: String?): String? {
        // If encryption throws, the plain value is stored instead, so one row can mix encrypted
        // and unencrypted columns.
        return value?.let {
            try {
                encryptionManager.encrypt(it)
            } catch (e: Exception) {
                SdkLogger.Unified.w(TAG) { "Failed to encrypt $fieldName, storing unencrypted: ${e.message}" }
                it
            }
        }
    }

    private fun insertOrReplace(cv: ContentValues): Long {
        // Whether an earlier row is replaced depends on the unique constraints in
        // CREATE_TABLE_STATEMENT. Reads still pick the newest row by timestamp. Returns the new
        // row id, or -1 on error.
        return database.insertWithOnConflict(
            TABLE_IDENTITY,
            null,
            cv,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Load identity record from database
     */
    private fun loadIdentityRecordFromDb(): IdentityRecord? {
        return try {
            // Query errors such as a missing table are caught here. Errors while reading the
            // cursor are handled inside cursorToIdentityRecord.
            val cursor = queryAllIdentities()
            cursorToIdentityRecord(cursor)
        } catch (e: Exception) {
            SdkLogger.Unified.w(TAG) { "Failed to load identity from database: ${e.message}" }
            null
        }
    }

    /**
     * Create ContentValues from IdentityRecord
     */
    private fun putValues(identity: IdentityRecord): ContentValues {
        return ContentValues().apply {
            // Encrypt each field individually with fallback to unencrypted
            put(COLUMN_PROFILE_ID, encryptField("profileId", identity.profileId))
            put(
                COLUMN_PARTY_IDENTIFICATION_NAME,
                encryptField("partyIdentificationName", identity.partyIdentificationName)
            )
            put(
                COLUMN_PARTY_IDENTIFICATION_NUMBER,
                encryptField("partyIdentificationNumber", identity.partyIdentificationNumber)
            )
            put(
                COLUMN_PARTY_IDENTIFICATION_TYPE,
                encryptField("partyIdentificationType", identity.partyIdentificationType)
            )
            // queryAllIdentities sorts by this value, which makes the latest save the row read
            // back.
            put(COLUMN_TIMESTAMP, System.currentTimeMillis())
            // The version is always written as 1 and is never read back by this class.
            put(COLUMN_VERSION, 1)

            // Handle attributes separately
            val attributesJson = if (identity.attributes.isNotEmpty()) {
                JSONObject(identity.attributes).toString()
            } else {
                null
            }
            put(COLUMN_ATTRIBUTES, attributesJson?.let { attrJson ->
                try {
                    encryptionManager.encrypt(attrJson)
                } catch (e: Exception) {
                    SdkLogger.Unified.w(TAG) { "Failed to encrypt attributes, storing unencrypted: ${e.message}" }
                    attrJson
                }
            })
        }
    }

    private fun queryAllIdentities(): Cursor {
        // Null column and selection arguments select every column of every row. Descending
        // timestamp puts the newest first. Two saves in the same millisecond have no defined order
        // between them.
        return database.query(
            TABLE_IDENTITY,
            null,
            null,
            null,
            null,
            null,
            "$COLUMN_TIMESTAMP DESC"
        )
    }

    /**
     * Create a default empty IdentityRecord
     */
    private fun createDefaultIdentityRecord(): IdentityRecord {
        // Used when no row exists or loading fails, so getIdentity always has a record to return.
        return IdentityRecord(
            profileId = null,
            partyIdentificationName = null,
            partyIdentificationNumber = null,
            partyIdentificationType = null,
            attributes = emptyMap()
        )
    }

    companion object {
        private const val COLUMN_ATTRIBUTES = "attributes"
        private const val COLUMN_PARTY_IDENTIFICATION_NAME = "party_identification_name"
        private const val COLUMN_PARTY_IDENTIFICATION_NUMBER = "party_identification_number"
        private const val COLUMN_PARTY_IDENTIFICATION_TYPE = "party_identification_type"
        private const val COLUMN_PROFILE_ID = "profile_id"
        private const val COLUMN_TIMESTAMP = "timestamp"
        private const val COLUMN_VERSION = "version"

        private const val TAG = "IdentityStorageManagerImpl"

        private const val TABLE_IDENTITY = "identity_storage"


        /**
         * IF EXISTS lets this run without error when the table was never created.
         */
        fun dropTable(db: SQLiteDatabase) {
            SdkLogger.Unified.d(TAG) { "Dropping $TABLE_IDENTITY table" }
            db.execSQL("DROP TABLE IF EXISTS $TABLE_IDENTITY")
        }

        fun initTable(db: SQLiteDatabase) {
            SdkLogger.Unified.d(TAG) { "Initializing $TABLE_IDENTITY table" }
            // The schema comes from CREATE_TABLE_STATEMENT, and the column constants above must
            // match its names for reads, writes and validateTable to work.
            db.execSQL(IdentityStorageManagerImplKt.CREATE_TABLE_STATEMENT)
        }

        /**
         * Validate that the table exists and has the correct schema
         */
        fun validateTable(db: SQLiteDatabase): Boolean {
            // compileStatement checks the query against the schema without running it and throws
            // if the table or any of the seven named columns is missing. Extra columns still pass,
            // and column types are not checked.
            return try {
                // Just prepare the statement to validate schema
                db.compileStatement(
                    "SELECT $COLUMN_PROFILE_ID, $COLUMN_PARTY_IDENTIFICATION_NAME, $COLUMN_PARTY_IDENTIFICATION_NUMBER, $COLUMN_PARTY_IDENTIFICATION_TYPE, $COLUMN_ATTRIBUTES, $COLUMN_TIMESTAMP, $COLUMN_VERSION FROM $TABLE_IDENTITY"
                )
                true
            } catch (e: Exception) {
                SdkLogger.Unified.w(TAG) { "Table $TABLE_IDENTITY is invalid: ${e.message}" }
                false
            }
        }
    }
}
