/*
 * Runs the first-guidance screen during startup and reports how it ended to the guidance state
 * object that setupActivity fetches. onCreate checks permissions and sets up the window, shows
 * Compose content and starts a lifecycle collector. It then switches the view model to the welcome
 * UI, or finishes if the intent action is not "dialog_welcome". guidanceResult starts at 0, and
 * the double-back prompt sets it to 999; onDestroy passes whichever value it holds to the tracker.
 * wasSaved is restored from the saved bundle and decides in onResume whether restarting the shelf
 * is skipped.
 */
package jp.telbevo.reader.ui.features.onboarding

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.currentComposer
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.login.BackPressCallback
import app.editmode.ExitPrompter
import app.guidance.GuidanceManager
import jp.telbevo.reader.shelf.ShelfUtil
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.onboarding.FirstGuidanceContent
import app.onboarding.FirstGuidanceUiState
import app.onboarding.onboardingLifecycleCollector
import app.onboarding.OnboardingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.startup.ActivationCallback
import app.display.DeviceType
import app.display.DeviceUtil
import app.display.PermissionChecker
import app.display.PermissionResult
import app.display.Logger2
import app.base.ActivityContext

class FirstGuidanceComposeActivity : ActivityContext() {

    /**
     * Assigned in onCreate after setupActivity; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewHolder : ExitPrompter
    val viewModel by viewModel<OnboardingViewModel>()
    /**
     * True only when the activity is recreated from a bundle written by onSaveInstanceState;
     * otherwise it stays false.
     */
    private var wasSaved = false
    var guidanceResult = 0
    /**
     * Stays null when setupActivity returned early or threw, and in that case onDestroy reports
     * nothing.
     */
    private var tracker : ActivationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // エッジツーエッジ表示を有効化
        enableEdgeToEdge()

        // setupActivity calls super.onCreate itself, so there is no direct super.onCreate call in
        // this method.
        setupActivity(savedInstanceState)

        // This runs even when setupActivity has already called finish, because its early return
        // only leaves setupActivity.
        // Leaving by double back stores 999, so onDestroy tells the startup to stop.
        viewHolder = ExitPrompter(
            this@FirstGuidanceComposeActivity
        ) { guidanceResult = 999 }

        setContent {
            FirstGuidanceContent(this@FirstGuidanceComposeActivity, 0).invoke(currentComposer, 0)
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
            onboardingLifecycleCollector(this@FirstGuidanceComposeActivity)
        }

        // --- 4. ViewModel の状態を変更（これで UI が切り替わる） ---
        if (intent.action == "dialog_welcome") {
            // The lambda ignores the previous state and replaces it whole; the second flag is true
            // only on Android 13 (API 33) and later.
            viewModel.mutableUiState.update { state ->
                FirstGuidanceUiState(
                    true,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                )
            }
        } else {
            // Any other action closes the screen, even though the content and the collector have
            // already been set up above.
            finish()
        }

        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(this@FirstGuidanceComposeActivity, 4)
        )
    }

    // セットアップ処理
    private fun setupActivity(bundle: Bundle?) {
        // A SecurityException from anywhere in this block, including super.onCreate, is swallowed,
        // and the rest of onCreate still runs.
        try {
            super.onCreate(bundle)

            bundle?.run {
                wasSaved = getBoolean("isSaveInstance", false)
            }
            // 権限が不足している場合は画面を終了
            if (PermissionResult.ALL_WITH_PERMISSION !=
                PermissionChecker.checkPermissions(
                    this@FirstGuidanceComposeActivity,
                    PermissionChecker.requiredPermissions()
                )
            ) {
                // finish only schedules the close, and return leaves setupActivity, so the tracker
                // stays null and the window settings below are not applied.
                finish()
                return
            }

            Logger2.trace()

            requestWindowFeature(Window.FEATURE_NO_TITLE)

            if (DeviceType.DEVICE_SMART_PHONE == DeviceUtil.getDeviceType()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            // ガイダンス状態オブジェクトの取得
            tracker = GuidanceManager.getInstance().guidanceState

        } catch (e: SecurityException) {
            // NO OP
        }
    }

    override fun onDestroy() {
        try {
            // A SecurityException raised here or by the tracker callback is swallowed, so
            // onDestroy returns normally.
            super.onDestroy()
            Logger2.trace()
            // ガイダンス状態オブジェクトのステータスを変更する
            tracker?.onAccountChecked(guidanceResult)
        } catch (e: SecurityException) {
            // NO OP
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent see the newest one, but the action check in onCreate does not run
        // again for it.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        Logger2.trace()
    }

    override fun onResume() {
        super.onResume()
        Logger2.trace()

        // すでにメイン画面が起動している場合は、何もしない
        if (!wasSaved && ShelfUtil.isAliveActivity(this, MainProcessComposeActivity::class.java.name)) {
            return
        }

        val handler = Handler()
        // Posting the restart makes it run after onResume has returned, not inside it.
        handler.post { ShelfUtil.restartShelf(this) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // setupActivity reads this flag back into wasSaved when the activity is recreated.
        outState.putBoolean("isSaveInstance", true)
    }

    companion object {
        /** Read, and not used, by FirstGuidanceContent's composable bodies. */
        const val NO_VALUE = 0
    }
}
