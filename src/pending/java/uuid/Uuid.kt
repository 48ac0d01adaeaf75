/*
 * Represents a 128-bit identifier as two Long halves with value equality, unsigned ordering and a
 * 36-character text form. Ordering compares the high halves first and looks at the low halves only
 * on a tie.
 */
package uuid

import android.support.v4.media.session.a_2
import java.io.Serializable

class Uuid(
    val mostSignificantBits: Long,
    val leastSignificantBits: Long,
) : Comparable<Uuid>, Serializable {
    override fun compareTo(other: Uuid): Int {
        val leftMostSignificantBits = mostSignificantBits
        val rightMostSignificantBits = other.mostSignificantBits
        return if (leftMostSignificantBits != rightMostSignificantBits) {
            // The comparison is unsigned, so a half with its top bit set sorts above any positive
            // half: 0x8000000000000000 ranks after 1, although it is negative as a signed Long.
            java.lang.Long.compareUnsigned(leftMostSignificantBits, rightMostSignificantBits)
        } else {
            java.lang.Long.compareUnsigned(leastSignificantBits, other.leastSignificantBits)
        }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        other is Uuid -> {
            mostSignificantBits == other.mostSignificantBits &&
                    leastSignificantBits == other.leastSignificantBits
        }
        else -> false
    }

    /**
     * Equal halves always give equal hashes, but distinct values may collide; for example, (1, 2)
     * and (2, 1) both xor to 3.
     */
    override fun hashCode() = (mostSignificantBits xor leastSignificantBits).hashCode()

    // 8-4-4-4-12 形式の 16 進表記
    override fun toString(): String = ByteArray(36).apply {
        // Dash bytes go at indices 8, 13, 18 and 23 of the 36-byte buffer, which is then decoded
        // to a String.
        a_2.K(this, 0, 0, mostSignificantBits, 4)
        this[8] = '-'.code.toByte()
        a_2.K(this, 9, 4, mostSignificantBits, 6)
        this[13] = '-'.code.toByte()
        a_2.K(this, 14, 6, mostSignificantBits, 8)
        this[18] = '-'.code.toByte()
        a_2.K(this, 19, 0, leastSignificantBits, 2)
        this[23] = '-'.code.toByte()
        a_2.K(this, 24, 2, leastSignificantBits, 8)
    }.toString(J8.a_2.a)

    companion object {
        val NIL = Uuid(0, 0)
    }
}
