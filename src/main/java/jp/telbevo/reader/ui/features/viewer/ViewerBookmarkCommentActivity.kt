/*
 * Reads the bookmark's name and text head once in onCreate, then shows them in the viewer's skin
 * theme with an OK button that closes the screen.
 */
package jp.telbevo.reader.ui.features.viewer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.storage.BookDatabase

/**
 * Shows one bookmark's comment: its name and the text at its position, read from the bookmarks
 * table by the id in [BOOKMARK_ID].
 */
class ViewerBookmarkCommentActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is -1 when the extra is missing, and if no row has the id both texts stay empty.
        val bookmarkId = intent.getIntExtra(BOOKMARK_ID, -1)
        var name = ""
        var textHead = ""
        // The id is bound as a selection argument and only the first matching row is read. use
        // closes the cursor even if reading throws.
        BookDatabase.getInstance().bookTitles.query(
            "bookmarks", arrayOf("bookmark_name", "text_head"), "bookmark_id=?",
            arrayOf(bookmarkId.toString()), null, null, null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Column indexes follow the projection order, and a null column shows as empty
                // text.
                name = cursor.getString(0).orEmpty()
                textHead = cursor.getString(1).orEmpty()
            }
        }
        setContent {
            ViewerSkinTheme(theme = rememberInterfaceSkin().value, backgroundTargets = ViewerSkinTargets.MainOnly) {
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    Text(name, style = MaterialTheme.typography.titleMedium)
                    Text(textHead, Modifier.padding(vertical = 16.dp), style = MaterialTheme.typography.bodyLarge)
                    // Closes the screen without setting a result.
                    TextButton(onClick = { finish() }) { Text(stringResource(android.R.string.ok)) }
                }
            }
        }
    }

    companion object {
        const val BOOKMARK_ID = "bookmark_id"
    }
}
