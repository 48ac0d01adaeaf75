/*
 * Hosts the splash screen and forwards system callbacks to two collaborators. The first is
 * viewModel, a lifecycle observer built lazily from SplashActions. The second is stateHolder, a
 * Koin view model that holds a title and the UI state. Permission results and focus changes reach
 * viewModel before the superclass handlers, and a grant also updates stateHolder's title and UI
 * state. The lazy viewModel is first created when onCreate registers it as a lifecycle observer.
 */
package jp.telbevo.reader.ui.features.onboarding

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.currentComposer
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.onboarding.DiagnosticsLifecycleObserver
import app.onboarding.PurchaseAction
import app.onboarding.SplashContent
import app.onboarding.launchSplashCollection
import app.onboarding.SplashActions
import app.onboarding.SplashUiState
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.startup.BasePermissionActivity

class SplashComposeActivity : BasePermissionActivity() {

    val viewModel by lazy { SplashActions(this, 0).invoke() as DiagnosticsLifecycleObserver }
    val stateHolder by viewModel<PurchaseAction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // エッジツーエッジ表示を有効化
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // It is registered after super.onCreate and gets this activity's lifecycle events from
        // here on.
        lifecycle.addObserver(viewModel)

        setContent {
            // SplashContent is a Java composable body; it is called with the current composer.
            SplashContent(this@SplashComposeActivity, 0).invoke(currentComposer, 0)
        }

        window.run {
            WindowCompat.getInsetsController(window, decorView)
                .run {
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
        }

        // ライフサイクルスコープでの収集処理を開始
        lifecycleScope.launch {
            launchSplashCollection()
        }
    }

    /**
     * OS許可ダイアログの操作完了後に呼ばれる処理
     *
     * @param requestCode OSシステムから返されるリクエストコード
     * @param permissions ユーザが操作完了した許可一覧
     * @param grantResults それぞれの許可／許可しない
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The observer sees the result before the superclass handles it.
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(permissions: Array<out String>?) {
        permissionDialogShown = true

        viewModel.onPermissionsGranted(permissions)

        stateHolder.run {
            // リクエストした先頭の許可を保持する
            title = permissions?.getOrNull(0)

            val sdkVersion = Build.VERSION.SDK_INT

            // 画面の状態を変更
            uiState.update {
                // The previous state is discarded, not copied, and the second flag is true only on
                // API 33 and later.
                SplashUiState(true, sdkVersion >= Build.VERSION_CODES.TIRAMISU) // TIRAMISU (33)
            }
        }
    }

    /**
     * フォーカス状態が変わった時に呼び出されるメソッド
     * フォーカスが外れた時にタイムアウト監視を終了する
     * @param hasFocus あり＝true、なし＝false
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The observer is told about the focus change before the superclass handles it.
        viewModel.onWindowFocusChanged(hasFocus)

        super.onWindowFocusChanged(hasFocus)
    }
}
