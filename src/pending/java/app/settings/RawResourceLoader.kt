/*
 * Reads the credits raw resource line by line into a list. A failure while opening returns an
 * empty list, a failure while reading keeps the lines read so far, and both are recorded to
 * Crashlytics.
 */
package app.settings

import app.coroutines.CoroutineScope
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.BufferedReader
import java.io.InputStreamReader
import jp.telbevo.reader.R
import jp.telbevo.reader.data.local.LicenseLocalDataSource

suspend fun CoroutineScope.RawResourceLoader(local: LicenseLocalDataSource): ArrayList<Any> {
    val list = ArrayList<Any>()
    val reader = try {
        BufferedReader(InputStreamReader(local.context.resources.openRawResource(R.raw.credits)))
    } catch (e: Exception) {
        Firebase.crashlytics.recordException(e)
        // Returning here skips the read step, so the caller gets an empty list.
        return list
    }

    try {
        // use closes the reader whether forEachLine finishes or throws.
        reader.use { r ->
            r.forEachLine { line -> list.add(line) }
        }
    } catch (e: Exception) {
        Firebase.crashlytics.recordException(e)
    }
    return list
}
