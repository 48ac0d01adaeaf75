/*
 * LicenseScreenContent builds the composable, and it is invoked at once in the current
 * composition.
 */
package license

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.license.LicenseScreenContent
import jp.telbevo.reader.ui.features.license.LicenseActivity

/** The licence screen's content: the themed list and detail that LicenseScreenContent builds. */
@Composable
fun LicenseContent(context: LicenseActivity) {
    LicenseScreenContent(context, 0).invoke(currentComposer, 0)
}
