/*
 * Holds a key with an optional Long value; as a data class, equality and hashing use both fields.
 */
package app.work2

data class Preference (@JvmField val key: String, @JvmField val value: Long?)
