/*
 * The JvmName puts these functions in a Java class named DefaultTextStyle. Text turns each packed
 * argument back into its Compose type, using Text's default for every parameter whose defaults bit
 * is set. It then calls Material 3 Text from a composable lambda, invoked with the given composer
 * and only bit 0 of changed.
 */
@file:JvmName("DefaultTextStyle")

package app.ui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Material 3 Text for the Java callers, which hold colors and text units as their packed longs and
 * a text alignment as its int. A parameter whose bit is set in [defaults] takes Text's default; the
 * bits follow Text's parameter order (text, modifier, color, autoSize, fontSize, fontStyle,
 * fontWeight, fontFamily, letterSpacing, textDecoration, textAlign, lineHeight, overflow, softWrap,
 * maxLines, minLines, onTextLayout, style).
 */
fun Text(
    text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, letterSpacing: Long,
    textAlign: Int?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: TextStyle?,
    composer: Composer, changed: Int, defaults: Int
) {
    // given(n) is true when bit n of defaults is clear: defaults = 4 (bit 2) makes given(2) false,
    // so color becomes Color.Unspecified while every other argument is used.
    fun given(bit: Int) = defaults and (1 shl bit) == 0
    @Suppress("UNCHECKED_CAST")
    (@Composable {
        // Color(color.toULong()) keeps the long's bits as the packed color. textAlign is
        // one-based, so 1 picks the first TextAlign and 0 or an out-of-range value gives null.
        // overflow 2 is Ellipsis, 3 is Visible and anything else is Clip, and a defaulted softWrap
        // is true.
        androidx.compose.material3.Text(
            text,
            modifier = if (given(1) && modifier != null) modifier else Modifier,
            color = if (given(2)) Color(color.toULong()) else Color.Unspecified,
            fontSize = if (given(4)) textUnitOf(fontSize) else TextUnit.Unspecified,
            fontWeight = if (given(6)) fontWeight else null,
            letterSpacing = if (given(8)) textUnitOf(letterSpacing) else TextUnit.Unspecified,
            textAlign = if (given(10) && textAlign != null) TextAlign.values().getOrNull(textAlign - 1) else null,
            lineHeight = if (given(11)) textUnitOf(lineHeight) else TextUnit.Unspecified,
            overflow = if (given(12) && overflow == 2) TextOverflow.Ellipsis else if (given(12) && overflow == 3) TextOverflow.Visible else TextOverflow.Clip,
            softWrap = !given(13) || softWrap,
            maxLines = if (given(14)) maxLines else Int.MAX_VALUE,
            minLines = if (given(15)) minLines else 1,
            style = if (given(17) && style != null) style else LocalTextStyle.current
        )
    } as (Composer, Int) -> Unit)(composer, changed and 1)
}

/** A text unit from its packed long: the unit type in the high word (1 sp, 2 em), the float bits below. */
internal fun textUnitOf(packed: Long): TextUnit = when (packed ushr 32) {
    // Example: 0x1_4180_0000 has high word 1 and low bits 0x41800000, the float 16, so it gives
    // 16.sp; with a high word of 2 it would give 16.em.
    1L -> Float.fromBits(packed.toInt()).sp
    2L -> Float.fromBits(packed.toInt()).em
    else -> TextUnit.Unspecified
}
