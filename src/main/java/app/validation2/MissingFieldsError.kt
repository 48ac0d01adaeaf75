/*
 * A serialization error that also carries the names of the missing fields.
 */
package app.validation2

class MissingFieldsError(
    val missingFields: List<String>,
    message: String?,
    cause: MissingFieldsError?
) : kotlinx.serialization.SerializationException(message, cause)
