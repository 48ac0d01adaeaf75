/*
 * Every shelf screen wrapped here restyles together when these MaterialTheme arguments change.
 */
package jp.telbevo.reader.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The shelf screens' Compose theme: Material 3 with its default colours, shapes and type.
 */
@Composable
fun BookShelfTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
