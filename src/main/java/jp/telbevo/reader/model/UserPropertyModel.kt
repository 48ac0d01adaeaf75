/*
 * Keeps per-user attributes for the reader app. setUserProperty stores each UserProperty value in
 * the userProperty map under its own fixed key. The two book-related fields are plain strings that
 * start empty.
 */
package jp.telbevo.reader.model

class UserPropertyModel {
    val userProperty = hashMapOf<String, String?>()
    var myBooksCount: String = ""
    var nextChallenge: String = ""

    enum class UserProperty {
        SEGMENT,
        RFM_LABEL,
        LINE_LINK
    }

    /**
     * A null value is stored as an entry rather than removing the key, and a repeated call
     * overwrites the earlier value.
     */
    fun setUserProperty(property:UserProperty, value: String?) {
        when (property) {
            UserProperty.SEGMENT -> {
                userProperty["user_segment"] = value
            }
            UserProperty.RFM_LABEL -> {
                userProperty["user_rfm_label"] = value
            }
            UserProperty.LINE_LINK -> {
                userProperty["line_link"] = value
            }
        }
    }
}
