/*
 * Draws one row: a back button that calls onFinishWithResult, then the settings title.
 */
package jp.telbevo.reader.ui.features.viewer

import android.content.Intent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import jp.telbevo.reader.R

/**
 * The bar over the viewer's detail settings (the settings fragment sits below it): its back
 * button returns the settings to the viewer.
 */
@Composable
fun ViewerDetailConfigScreen(
    viewModel: ViewerDetailConfigViewModel,
    onClose: () -> Unit,
    onOpen: (Intent, Int) -> Unit,
    onFinishWithResult: () -> Unit,
    onTabletScroll: (Int) -> Unit
) {
    // Centred vertically so the button and the title line up whatever their heights.
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onFinishWithResult) { Text("<") }
        Text(stringResource(R.string.viewer_detail_config_title), style = MaterialTheme.typography.titleMedium)
    }
}
