package app.io.lines

import app.geometry.PackedBox
import java.io.IOException
import java.io.Reader
import java.io.StringWriter

// True when both halves of the first corner match and all four corners are equal
fun PackedBox.isUniform(): Boolean =
    (topLeftCorner ushr 32) == (topLeftCorner and 0xffffffffL) &&
        topLeftCorner == topRightCorner &&
        topLeftCorner == bottomRightCorner &&
        topLeftCorner == bottomLeftCorner

@Throws(IOException::class)
fun Reader.readAllText(): String {
    // Reads to end of stream in 8192-char chunks; an empty reader gives an empty string.
    val out = StringWriter()
    val buffer = CharArray(8192)
    var read = read(buffer)
    // Read returns -1 at end of stream; a 0-length read just loops again.
    while (read >= 0) {
        out.write(buffer, 0, read)
        read = read(buffer)
    }
    return out.toString()
}

fun packed2xUInt32ColorBox(
    widthUv: Float,
    heightUv: Float,
    centerUx: Float,
    centerUy: Float,
    color: Long,
): PackedBox {
    // Splits the packed value into its two float halves and packs them again
    val high = Float.fromBits((color shr 32).toInt())
    val low = Float.fromBits((color and 0xffffffffL).toInt())
    // The low half is masked so its sign bits do not overwrite the high half.
    val packed = (high.toRawBits().toLong() shl 32) or (low.toRawBits().toLong() and 0xffffffffL)
    // All four corners get the same value, so the box reports uniform when the two halves are
    // equal.
    return PackedBox(
        widthUv,
        heightUv,
        centerUx,
        centerUy,
        packed,
        packed,
        packed,
        packed,
    )
}
