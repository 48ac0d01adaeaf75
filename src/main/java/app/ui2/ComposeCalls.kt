@file:JvmName("ComposeCalls")

package app.ui2

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

// ComposeScreens.java's calls of Compose members that take value classes (Color, Dp), whose JVM
// names Java cannot call: Java hands in the packed color longs and plain dp floats.

/** The modifier padded by [vertical] dp at top and bottom. */
fun padding(modifier: Modifier, vertical: Float): Modifier = modifier.padding(vertical = vertical.dp)

/** Tints with the packed [color] (blend mode SrcIn). */
fun tint(color: Long): ColorFilter = ColorFilter.tint(Color(color.toULong()))

/** The theme's text button colors with the content color replaced by the packed [contentColor]. */
@Suppress("UNCHECKED_CAST")
fun textButtonColors(contentColor: Long, composer: Composer): ButtonColors =
    (@Composable { ButtonDefaults.textButtonColors(contentColor = Color(contentColor.toULong())) } as (Composer, Int) -> ButtonColors)(composer, 0)

/** Updater.set of a layout node: [setter] runs when inserting or when [value] differs from the last one. */
fun <N, T> set(setter: (N, T) -> Unit, composer: Composer, value: T) = Updater<N>(composer).set(value, setter)
