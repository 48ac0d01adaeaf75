/*
 * Holds a major.minor.patch version with an optional pre-release label, ordered by the three
 * numbers alone. equals and hashCode also ignore the label, keeping them consistent with
 * compareTo. toString appends the label after a hyphen only when it is not blank.
 */
package app.validation

import java.math.BigInteger

class SemanticVersion (
        val major: Int,
        val minor: Int,
        val patch: Int,
        val preRelease: String)
    : Comparable<SemanticVersion> {

    /**
     * Pads 0, major, minor and patch to 20 digits each and joins them. Each part then sits in a
     * fixed-width field, so 1.10.0 beats 1.9.9 because the minor field holds 10 against 9.
     */
    private val numericValue: Lazy<BigInteger> = lazy { // 配列0.major.minor.patchを数値化
        BigInteger( // 桁あふれ対策に大数演算クラスを使う
                Array(4) {
                arrayOf(0, major, minor, patch)[it].toString().padStart(20, '0') // 各要素を20桁に0埋め
                }.joinToString("")) // 配列を連結
    }

    override operator fun compareTo(other: SemanticVersion) =
            numericValue.value.compareTo(other.numericValue.value)

    override fun equals(other: Any?): Boolean {
        if (other !is SemanticVersion) {
            return false
        }
        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int {
        // Combines the three numbers in a 17/31 polynomial, where 527 is 17 times 31.
        return ((527 + major) * 31 + minor) * 31 + patch
    }

    override fun toString(): String {
        val appendix = when (preRelease.isNotBlank()) {
            true -> "-$preRelease"
            else -> ""
        }
        return ("$major.$minor.$patch$appendix")
    }

    companion object {
        /**
         * DEFAULT is version 0.1.0 with no pre-release label.
         */
        val DEFAULT: SemanticVersion

        init {
            SemanticVersion(0, 0, 0, "")
            DEFAULT = SemanticVersion(0, 1, 0, "")
            SemanticVersion(1, 0, 0, "")
        }
    }
}
