/*
 * Shows the license screen. It enables edge-to-edge before super.onCreate, applies the shared
 * window setup, and then sets the LicenseContent composable as the content, with this activity as
 * its context.
 */
package jp.telbevo.reader.ui.features.license

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import license.LicenseContent
import windowutil.setupWindow

class LicenseActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // エッジツーエッジ表示を有効化
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // ウィンドウの表示設定
        window.setupWindow()

        setContent {
            LicenseContent(context = this)
        }
    }
}
