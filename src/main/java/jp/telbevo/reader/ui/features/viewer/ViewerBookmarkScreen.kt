/*
 * Draws the bookmark list from the view model and sends every tap back to it as a call. close,
 * select and openComment become events for the activity, and isCurrent picks the index face for
 * each row.
 */
package jp.telbevo.reader.ui.features.viewer

import android.graphics.Typeface
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import jp.telbevo.reader.R

/**
 * The viewer's bookmark list: a close button, then one row per bookmark (page number, name, text
 * head). A tap goes back to the viewer at the bookmark; the row's "…" button opens its comment screen.
 */
@Composable
fun ViewerBookmarkScreen(viewModel: ViewerBookmarkViewModel, ptTypeface: (Boolean) -> Typeface) {
    // Both faces are built once, when the screen first composes, so a later change in what
    // ptTypeface returns is not picked up. The true face marks the current bookmark.
    val indexFace = remember { FontFamily(ptTypeface(false)) }
    val currentIndexFace = remember { FontFamily(ptTypeface(true)) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the spare width, which pushes the cancel button to the
            // end.
            Text(stringResource(R.string.bookmarklist_list), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = viewModel::close) { Text(stringResource(android.R.string.cancel)) }
        }
        HorizontalDivider()
        LazyColumn(Modifier.fillMaxSize()) {
            // Reading bookmarks here for the first time runs the lazy database read during
            // composition. Rows are keyed by their position.
            items(viewModel.bookmarks) { bookmark ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.select(bookmark) }
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        bookmark.pageNo.toString(),
                        Modifier.padding(end = 16.dp),
                        fontFamily = if (viewModel.isCurrent(bookmark)) currentIndexFace else indexFace
                    )
                    Column(Modifier.weight(1f)) {
                        Text(bookmark.bookmarkName.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                        Text(bookmark.textHead.orEmpty(), maxLines = 1, style = MaterialTheme.typography.bodySmall)
                    }
                    // The button takes its own tap, so it does not also select the row.
                    // openComment does nothing for a bookmark without an id or when comments are
                    // turned off.
                    TextButton(onClick = { viewModel.openComment(bookmark) }) { Text("…") }
                }
                HorizontalDivider()
            }
        }
    }
}
