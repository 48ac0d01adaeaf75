/*
 * Hosts the viewer detail settings: a fragment container filled with the shared settings object
 * plus a Compose frame driven by ViewerDetailConfigViewModel. onCreate calls initialize, which
 * runs super.onCreate, permission checks, fragment setup and local receiver registration, then
 * wires back handling, insets, the Compose screen and an error message collector. On back,
 * finishWithResult returns the config with a result code taken from the settings flags. Lifecycle
 * callbacks send reading statistics broadcasts, and onDestroy unregisters the receiver and
 * persists a changed page turn effect. Companion helpers log each chosen setting to analytics.
 */
package jp.telbevo.reader.ui.features.viewer

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.analytics.AnalyticsTracker

import app.base.ActivityContext

import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import app.insets.applyInsetsPadding

import windowutil.setupWindow
import app.broadcast.LocalBroadcastRegistrar

import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.scope.Scope

import androidx.compose.ui.platform.ViewCompositionStrategy

import app.model.AppContext
import app.model.FontFamily
import app.model.NotificationRouteMap
import app.model.Orientation
import app.model.PageEdgeState
import app.model.PageTurnEffect
import app.model.SwitchState
import app.model.TouchOperation

import app.display.DeviceType
import app.display.DeviceUtil
import app.display.Logger2
import app.display.PermissionChecker
import app.display.PermissionResult


import jp.telbevo.reader.R

import kotlinx.coroutines.launch

import app.storage.PreferenceManager2
import app.storage.CommonEnvironmentViewer
import app.storage.PreferenceKey
import app.storage.LinkType

import app.dialog.MultiActionReceiver


import app.prefs.ViewerSettings

class ViewerDetailConfigComposeActivity : ActivityContext(), AndroidScopeComponent {

    /**
     * Created and registered in initialize, then unregistered and cleared in onDestroy.
     */
    private var localReceiver: MultiActionReceiver? = null
    /**
     * Assigned in init, so it is set before any lifecycle callback runs; the same object is placed
     * in the fragment container and read for the result flags.
     */
    private lateinit var settings: AppContext
    /**
     * Recorded in initialize and compared in onConfigurationChanged, where a change of device type
     * finishes the screen.
     */
    private var isTabletFull = false

    override val scope: Scope by activityScope()

    /**
     * Lazy with no locking; it is only touched from main thread callbacks and Compose content.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewerDetailConfigViewModel(pageLoaderInjectable)
    }

    init {
        settings = AppContext.getInstance()
    }


    /**
     * The result code follows the flags in order: shiftViewer gives 10 even if hasChanges is also
     * true, hasChanges alone gives 1, and neither gives -1. The config extra is attached in every
     * case.
     */
    fun finishWithResult() {
        Logger2.log()
        val intent = Intent()
        val params = settings.config
        intent.putExtra("config", params)
        val resultCode = when {
            settings.shiftViewer -> 10
            settings.hasChanges -> 1
            else -> -1
        }
        setResult(resultCode, intent)
        finish()
    }

    /**
     * Calls super.onCreate itself, so onCreate must call this instead of super.onCreate.
     */
    fun initialize(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // A non-null state means the activity is being recreated, and the screen is closed
            // rather than restored.
            if (savedInstanceState != null) {
                finish()
                return
            }

            // The screen stays open only if every required permission is granted.
            if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.getRequiredPermissions())) {
                finish()
                return
            }

            CommonEnvironmentViewer.initialize(this)

            setContentView(R.layout.detail_frame_layout)

            val transaction = supportFragmentManager.beginTransaction()
            // Replaces whatever is in the container with the settings object.
            transaction.replace(R.id.detail_config_fragment_container, settings)
            transaction.commit()

            isTabletFull = DeviceUtil.getDeviceType() == DeviceType.DEVICE_TABLET_FULL
            // The receiver is registered for every entry in the route map built for this activity.
            localReceiver = MultiActionReceiver(this, 5)
            val routeMap = NotificationRouteMap(this)
            @Suppress("UNCHECKED_CAST")
            LocalBroadcastRegistrar(this, localReceiver).register(routeMap as Map<Pair<LinkType, String>, String>)
        } catch (e: SecurityException) {
            e.toString()
        }
    }

    /**
     * Compares the device type after the change with the one seen at start; for example, a full
     * tablet type that no longer holds closes the screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentIsTabletFull = DeviceUtil.getDeviceType() == DeviceType.DEVICE_TABLET_FULL
        if (currentIsTabletFull != isTabletFull) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before initialize, which performs super.onCreate.
        enableEdgeToEdge()
        initialize(savedInstanceState)

        // Back goes through finishWithResult so the caller gets the config, whereas the screen's
        // onClose finishes without setting a result.
        onBackPressedDispatcher.addCallback(this) { finishWithResult() }

        window.setupWindow()

        findViewById<ComposeView>(R.id.detail_config_frame)?.let {
            applyInsetsPadding(it, 59, true)
        }
        findViewById<FrameLayout>(R.id.detail_config_fragment_container)?.let {
            applyInsetsPadding(it, 37, false)
        }

        findViewById<ComposeView>(R.id.detail_config_frame)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.Default)
            setTag(R.id.compose_bot_sheet_mark, false)
            setContent {
                val theme = rememberInterfaceSkin().value
                ViewerSkinTheme(theme = theme, backgroundTargets = ViewerSkinTargets.MainOnly) {
                    ViewerDetailConfigScreen(
                        viewModel = viewModel,
                        onClose = { finish() },
                        onOpen = { action, callerScreenId ->
                            startScreenIntent(action, callerScreenId)
                        },
                        onFinishWithResult = { finishWithResult() },
                        onTabletScroll = { step ->
                            viewModel.onTabletScroll(this@ViewerDetailConfigComposeActivity, step)
                        }
                    )
                }
            }
        }

        // repeatOnLifecycle stops collecting when the activity drops below STARTED and restarts on
        // the next start; empty messages, or any message while the detail view is closed, are
        // ignored.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.errorMsg.collect { msg ->
                    if (msg.isNotEmpty() && viewModel.detailOpen.value) {
                        viewModel.showErrorMessage(this@ViewerDetailConfigComposeActivity, msg)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.log()

        // The action name is the package name with a suffix appended; resume sends action value 1
        // and onUserLeaveHint sends 2.
        val intent = Intent(packageName + "ActionReadingStatistics")
        intent.putExtra("ReadingStatisticsAction", 1)
        sendBroadcast(intent)
    }

    override fun onPause() {
        super.onPause()
        Logger2.log()
        if (isFinishing) {
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val intent = Intent(packageName + "ActionReadingStatistics")
        intent.putExtra("ReadingStatisticsAction", 2)
        sendBroadcast(intent)
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Unregistered only if initialize created it, and cleared so it is not unregistered
            // twice.
            localReceiver?.let {
                unregisterReceiver(it)
                localReceiver = null
            }
            // When the page effect changed, the settings are reloaded, the alternate effect
            // becomes the current one, its string form is written under the animation type key and
            // committed. The flag is then cleared so later destroys skip this.
            if (settings.pageEffectChanged) {
                ViewerSettings.INSTANCE.let {
                    it.loadSettings(this)
                    it.pageTurnEffect = it.pageTurnEffectAlt
                    PreferenceManager2.getInstance().putString(
                        applicationContext.getString(R.string.key_list_animation_type),
                        it.pageTurnEffect.toString(),
                        PreferenceKey.VIEWER_PREFERENCE
                    )
                    PreferenceManager2.getInstance().commit(PreferenceKey.VIEWER_PREFERENCE)
                }
                settings.pageEffectChanged = false
            }
        } catch (e: SecurityException) {
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent instead of the one that first started the
        // activity.
        setIntent(intent)
    }

    companion object {
        private const val DEFAULT_FLAG = 0

        // 設定項目の選択をアナリティクスに送信する
        @JvmStatic
        fun sendTap(operation: TouchOperation) {
            val bundle = Bundle()
            // Values not listed leave the bundle empty, but the event is still logged.
            when (operation) {
                TouchOperation.NONE -> bundle.putString("select", "none")
                TouchOperation.LRTAP -> bundle.putString("select", "areatap")
                TouchOperation.FLICK -> bundle.putString("select", "tap&flick")
                else -> {}
            }
            AnalyticsTracker.getInstance().logEvent("set_tap", bundle)
        }

        @JvmStatic
        fun sendWritingDirection(orientation: Orientation) {
            val bundle = Bundle()
            // Values not listed leave the bundle empty, but the event is still logged.
            when (orientation) {
                Orientation.NONE -> bundle.putString("select", "none")
                Orientation.VERTICAL -> bundle.putString("select", "vertical")
                Orientation.HORIZON -> bundle.putString("select", "horizontal")
                else -> {}
            }
            AnalyticsTracker.getInstance().logEvent("set_writing_direction", bundle)
        }

        @JvmStatic
        fun sendPageEffect(effect: PageTurnEffect) {
            val bundle = Bundle()
            // Values not listed leave the bundle empty, but the event is still logged.
            when (effect) {
                PageTurnEffect.NONE -> bundle.putString("select", "none")
                PageTurnEffect.SLIDE -> bundle.putString("select", "slide")
                PageTurnEffect.CURL -> bundle.putString("select", "Page turning")
                else -> {}
            }
            AnalyticsTracker.getInstance().logEvent("set_page_effect", bundle)
        }

        @JvmStatic
        fun sendBookmarkPosition(state: PageEdgeState) {
            val bundle = Bundle()
            // Only LAST_PAGE is reported as last; every other state is reported as first.
            if (state == PageEdgeState.LAST_PAGE) {
                bundle.putString("select", "last")
            } else {
                bundle.putString("select", "first")
            }
            AnalyticsTracker.getInstance().logEvent("set_bookmark_position", bundle)
        }

        @JvmStatic
        fun sendFullscreen(fullscreen: SwitchState) {
            val bundle = Bundle()
            // Values not listed leave the bundle empty, but the event is still logged.
            when (fullscreen) {
                SwitchState.ON -> bundle.putString("select", "ON")
                SwitchState.OFF -> bundle.putString("select", "OFF")
                else -> {}
            }
            AnalyticsTracker.getInstance().logEvent("set_fullscreen", bundle)
        }

        @JvmStatic
        fun sendFont(font: FontFamily) {
            val bundle = Bundle()
            // Fonts other than the two listed leave the bundle empty, but the event is still
            // logged.
            when (font) {
                FontFamily.TUKUSHI_MINCHO -> bundle.putString("select", "筑紫明朝")
                FontFamily.TUKUSHI_GOTHIC -> bundle.putString("select", "筑紫ゴシック")
                else -> {}
            }
            AnalyticsTracker.getInstance().logEvent("set_font", bundle)
        }

        @JvmStatic
        fun sendVolumeButton(setting: Int) {
            val bundle = Bundle()
            // Only 0, 1 and 2 are logged; any other value sends no event at all.
            when (setting) {
                2 -> {
                    bundle.putString("select", "down")
                    AnalyticsTracker.getInstance().logEvent("set_volume_button", bundle)
                }
                1 -> {
                    bundle.putString("select", "up")
                    AnalyticsTracker.getInstance().logEvent("set_volume_button", bundle)
                }
                0 -> {
                    bundle.putString("select", "none")
                    AnalyticsTracker.getInstance().logEvent("set_volume_button", bundle)
                }
            }
        }
    }
}
