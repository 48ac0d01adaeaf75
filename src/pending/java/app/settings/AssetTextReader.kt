/*
 * Reads a named asset as text using CharsetHolder's charset; any failure is recorded to
 * Crashlytics and gives an empty string.
 */
package app.settings

import app.coroutines.CoroutineScope
import app.io.lines.ColorBoxUtils
import app.text.CharsetHolder
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import jp.telbevo.reader.data.local.LicenseLocalDataSource

suspend fun CoroutineScope.AssetTextReader(local: LicenseLocalDataSource, assetName: String): String = try {
    // use closes the reader even when reading throws.
    local.context.assets.open(assetName).bufferedReader(CharsetHolder.charset).use { reader ->
        ColorBoxUtils.readAllText(reader)
    }
} catch (e: Exception) {
    Firebase.crashlytics.recordException(e)
    ""
}
