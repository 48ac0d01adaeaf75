/*
 * Hosts the viewer's detail settings fragment and hands its outcome back to the caller as a result
 * code plus the edited config. onCreate shows a loading dialog and quits if restored from saved
 * state or lacking storage permissions. Otherwise it attaches the fragment and registers a
 * receiver that finishes the screen on SD removal, viewer end or a push-started viewer. Lifecycle
 * callbacks broadcast reading-statistics events and finish on a tablet-type change after rotation.
 * On destroy they release the dialog and receiver and update the storage directory if the fragment
 * flagged a change. The static send methods turn each setting value into an analytics event.
 */
package jp.telbevo.reader.viewer.config;

import security.PermissionRequest;
import security.SecurityInitializer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import analytics.AnalyticsTracker;
import common.AppLog;
import common.DeviceInfo;
import common.DisplayUtil;
import common.PermissionChecker;
import app.display.ReadingStatus;
import dialog.LoadingDialog;
import storage.DirectoryManager;

/**
 * 設定画面のActivity.
 */
public class ViewerDetailConfigActivity extends AppCompatActivity {

    /** 設定Parameter. */
    ViewerDetailConfigFragment viewerSettings = ViewerDetailConfigFragment.newInstance();

    /** onPauseで保存するかどうか. */
    private boolean saveOnPause = false;

    /**
     * Created at the top of onCreate; dismissed there when setup completes, otherwise by
     * onDestroy, which also clears it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stays null when onCreate returns early, which onDestroy checks before unregistering.
     */
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Device type captured once in onCreate; onConfigurationChanged compares the recomputed type
     * against it.
     */
    private boolean isTabletFull = false;

    private static final String LOG_TAG = "ViewerDetailConfigActivity";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A SecurityException from any step below is logged and onCreate returns with only the
        // earlier steps done; onDestroy still dismisses the dialog.
        try {
            setTheme(2131952431);
            // The dialog is shown before super.onCreate so it is up during the checks and setup;
            // each early return below leaves its dismissal to onDestroy.
            showLoadingDialog();
            super.onCreate(savedInstanceState);

            // A non-null bundle means the system is recreating the activity; the status is set to
            // finished and the screen closes instead of rebuilding the fragment.
            if (savedInstanceState != null) {
                // 再生成時には何もせずに終了する
                ReadingStatus.setStatus(ReadingStatus.STATUS_FINISH);
                finish();
                return;
            }

            //ストレージアクセス権限を確認
            String[] permissions = PermissionChecker.getStoragePermissions();
            // パーミッション無しの場合は、終了
            if (PermissionChecker.PermissionLevel.ALL_WITH_PERMISSION != PermissionChecker.check(this, permissions)) {
                // Anything short of every storage permission being granted closes the screen
                // without setting a result.
                finish();
                return;
            }

            SecurityInitializer.initialize(this);

            setContentView(2131493098);

            getSupportFragmentManager().q().o(android.R.id.content, viewerSettings).h();

            DeviceInfo.DeviceType deviceType = DeviceInfo.getDeviceType(this);

            isTabletFull = deviceType == DeviceInfo.DeviceType.DEVICE_TABLET_FULL;

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each action is the package name with a suffix appended; all three matching
                    // cases finish the screen and other actions are ignored.
                    if (intent.getAction().equals(getPackageName() + "removedSD")) {
                        // SDカードが取り外された場合はこの画面を終了させる
                        finish();
                    } else if (intent.getAction().equals(getPackageName() + "viewer_end")) {
                        // Viewerが終了した場合
                        finish();
                    } else if (intent.getAction().equals(getPackageName() + "StartUpLocalPushStartViewer")) {
                        // プッシュ通知からViewerが呼ばれた場合
                        finish();
                    }
                }
            };

            // Maps each action type and action string to a companion action, null for the push
            // case; the double-brace initializer makes an anonymous HashMap subclass that holds a
            // reference to this activity.
            Map<Pair<PermissionRequest.IntentActionType, String>, String> actions = new HashMap<Pair<PermissionRequest.IntentActionType, String>, String>() {
                {
                    // MicroSDを取り出したときに終了出来るように
                    put(new Pair<>(PermissionRequest.IntentActionType.ACTION, getPackageName() + "removedSD"), getPackageName() + "viewer_end");
                    // プッシュ通知からViewerが呼ばれた場合
                    put(new Pair<>(PermissionRequest.IntentActionType.NONE, getPackageName() + "StartUpLocalPushStartViewer"), null);
                }
            };
            PermissionRequest request = new PermissionRequest(this, broadcastReceiver);
            request.register(actions, true);

            // Reached only when every step succeeded; the other paths leave the dialog to
            // onDestroy.
            loadingDialog.dismiss();

        } catch (SecurityException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Builds, initialises and shows the dialog, then sets its message; it replaces any earlier
     * reference held in loadingDialog.
     */
    private void showLoadingDialog() {
        // ローディングダイアログを出すときに使用
        loadingDialog = new LoadingDialog(this);
        loadingDialog.init();
        loadingDialog.show();
        loadingDialog.setMessage(getString(2131886119));
    }

    /**
     * 書籍設定画面に戻る.
     */
    public void returnToBookConfig() {
        AppLog.debug(LOG_TAG, "## doBackToBooKConfig");

        // The edited config goes back in the "config" extra whatever the result code.
        Intent bookSettingIntent = new Intent();
        bookSettingIntent.putExtra("config", viewerSettings.config);

        // Codes in priority order: reload required gives RESULT_FIRST_USER + 9 (1 + 9 = 10),
        // otherwise any change gives RESULT_FIRST_USER (1), otherwise RESULT_OK (-1); the caller
        // must tell these apart, not test for RESULT_OK alone.
        int resultCode;
        if (viewerSettings.reloadRequired) {
            resultCode = Activity.RESULT_FIRST_USER + 9;
        } else if (viewerSettings.changed) {
            resultCode = Activity.RESULT_FIRST_USER;
        } else {
            resultCode = Activity.RESULT_OK;
        }

        setResult(resultCode, bookSettingIntent);

        this.finish();
    }
    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // The result is set and finish called before the default back handling runs, so the caller
        // receives the settings result.
        returnToBookConfig();

        super.onBackPressed();
        AppLog.debug(LOG_TAG, "## onBackPressed");
    }

    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rotation status is set before device info is refreshed and the device type
        // recomputed.
        ReadingStatus.setStatus(ReadingStatus.STATUS_ROTATION);
        DeviceInfo.refresh();

        DeviceInfo.DeviceType deviceType = DeviceInfo.getDeviceType(this);

        boolean isTab = deviceType == DeviceInfo.DeviceType.DEVICE_TABLET_FULL;
        // Finishing here without setResult leaves the caller with the default RESULT_CANCELED.
        if (isTabletFull != isTab) {
            // 端末種別の判定が変わった場合は画面を終了する
            this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismissing here covers the early exits from onCreate where the dialog stayed open.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            super.onDestroy();

            ReadingStatus.setStatus(ReadingStatus.STATUS_INIT);

            if (broadcastReceiver != null) {
                // Clearing the field after unregistering keeps a second pass through here from
                // unregistering again.
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }

            // The fragment's flag is cleared once the directory is updated, so the update runs at
            // most once per flag set.
            if (viewerSettings.storageChanged) {
                DirectoryManager computeHash = DirectoryManager.getInstance();
                if (computeHash != null) { // ディレクトリ名が取得できない場合は、これまでどおりに扱う
                    computeHash.setContext(this);

                    // The current directory name is read from the singleton and passed back to it
                    // with the application context.
                    String flashDir = computeHash.getDirectoryName();
                    computeHash.updateDirectory(getApplicationContext(), flashDir);
                }

                viewerSettings.storageChanged = false;
            }
        } catch (SecurityException e) {
            // 無視する
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(LOG_TAG, "## onPause");

        //終了時のみisFinishingで判断して画面の向きを保存する
        if (isFinishing() && saveOnPause) {
            // Runs only when finishing with saveOnPause set; landscape is judged by width
            // exceeding height, e.g. 1920 by 1080 stores 2, while a square screen stores 1.
            DisplayUtil.ScreenSize display = DisplayUtil.getScreenSize(this, false);
            boolean alignment = (display.getWidth() > display.getHeight());
            if (alignment) {
                viewerSettings.config.setOrientation(2);
            } else {
                viewerSettings.config.setOrientation(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(LOG_TAG, "## onResume");

        // 読書統計処理へ通知する
        Intent rsIntent = new Intent(getPackageName() + "ActionReadingStatistics");
        // Both this and onUserLeaveHint broadcast the same package-based action; only the value
        // differs, 1 here on resume.
        rsIntent.putExtra("ReadingStatisticsAction", 1);
        sendBroadcast(rsIntent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // 読書統計処理へ通知する
        Intent rsIntent = new Intent(getPackageName() + "ActionReadingStatistics");
        // Value 2 marks the user leaving by their own action, such as pressing Home; onResume
        // sends 1 on the same action.
        rsIntent.putExtra("ReadingStatisticsAction", 2);
        sendBroadcast(rsIntent);
    }

    /**
     * しおりの設定場所.
     * @param bookmarkPosition しおりの位置
     */
    public static void sendBookmarkPosition(ConfigValues.BookmarkPosition bookmarkPosition) {
        Bundle params = new Bundle();
        // Every position other than LAST_PAGE is logged as "first".
        String position1 =  "first";
        switch (bookmarkPosition) {
            case LAST_PAGE:
                position1 = "last";
                break;
            default:
                break;
        }
        params.putString("select", position1);
        AnalyticsTracker.getInstance().logEvent("set_bookmark_position", params);
    }

    /**
     * 背景色.
     * @param colorTheme 背景色
     */
    public static void sendColorTheme(ConfigValues.ColorTheme colorTheme) {
        Bundle params = new Bundle();
        // The value logged is the enum constant's toString converted to lower case.
        String selectColor1 =  colorTheme.toString().toLowerCase();
        params.putString("select", selectColor1);
        AnalyticsTracker.getInstance().logEvent("set_colortheme", params);
    }

    /**
     * フォント.
     * @param font フォント
     */
    public static void sendFont(ConfigValues.Font font) {
        Bundle params = new Bundle();
        // Fonts other than the two mapped ones leave select null, so the event is still logged,
        // only without a select key.
        String select = null;
        switch (font){
            case TUKUSHI_MINCHO:
                select =  "筑紫明朝";
                break;
            case TUKUSHI_GOTHIC:
                select =  "筑紫ゴシック";
                break;
            default:
                break;
        }
        if (select != null) {
            params.putString("select", select);
        }
        AnalyticsTracker.getInstance().logEvent("set_font", params);
    }

    /**
     * 文字サイズ.
     * @param fontSize 文字サイズ
     */
    public static void sendFontSize(ConfigValues.FontSize fontSize) {
        Bundle params = new Bundle();
        // The ordinal is logged, so reordering the FontSize constants changes the numbers
        // recorded.
        int select1 =  fontSize.ordinal();
        params.putInt("select", select1);
        AnalyticsTracker.getInstance().logEvent("set_font_size", params);
    }

    /**
     * フルスクリーン.
     * @param fullscreen フルスクリーンの設定
     */
    public static void sendFullscreen(ConfigValues.FullScreen fullscreen) {
        Bundle params = new Bundle();
        // Values other than ON and OFF log the event without a select key.
        String select = null;
        switch (fullscreen) {
            case ON:
                select = "ON";
                break;
            case OFF:
                select = "OFF";
                break;
            default:
                break;
        }
        if (select != null) {
            params.putString("select", select);
        }
        AnalyticsTracker.getInstance().logEvent("set_fullscreen", params);
    }

    /**
     * 余白.
     * @param margin 余白の設定
     */
    public static void sendMargin(ConfigValues.Margin margin) {
        Bundle params = new Bundle();
        // Like font size, the ordinal is logged, so the recorded number depends on the constant
        // order in Margin.
        int select1 = margin.ordinal();
        params.putInt("select", select1);
        AnalyticsTracker.getInstance().logEvent("set_margin", params);
    }

    /**
     * 本文表示効果.
     * @param pageEffect 表示効果の設定
     */
    public static void sendPageEffect(ConfigValues.PageEffect pageEffect) {
        Bundle params = new Bundle();
        // CURL is reported as "Page turning"; unmatched values log the event without a select key.
        String select = null;
        switch (pageEffect) {
            case NONE:
                select = "none";
                break;
            case CURL:
                select = "Page turning";
                break;
            case SLIDE:
                select = "slide";
                break;
            default:
                break;
        }
        if (select != null) {
            params.putString("select", select);
        }
        AnalyticsTracker.getInstance().logEvent("set_page_effect", params);
    }

    /**
     * フォト編集モード.
     * @param photoMode 編集モードのフラグ
     */
    public static void sendPhotoMode(boolean photoMode) {
        Bundle params = new Bundle();
        String select = "";
        // The empty initial value is replaced on both branches, so "select" is always ON or OFF.
        if (photoMode) {
            select = "ON";
        } else {
            select = "OFF";
        }
        params.putString("select", select);
        AnalyticsTracker.getInstance().logEvent("set_photomode", params);
    }

    /**
     * 音量ボタン.
     * @param volumeButton　音量ボタンの設定値
     */
    public static void sendVolumeButton(int volumeButton) {
        Bundle params = new Bundle();
        // Unlike the other senders, values outside 0 to 2 log no event at all.
        switch (volumeButton) {
            case 0:
                params.putString("select", "none");
                AnalyticsTracker.getInstance().logEvent("set_volume_button", params);
                break;
            case 1:
                params.putString("select", "up");
                AnalyticsTracker.getInstance().logEvent("set_volume_button", params);
                break;
            case 2:
                params.putString("select", "down");
                AnalyticsTracker.getInstance().logEvent("set_volume_button", params);
                break;
            default:
                break;
        }
    }

    /**
     * 見開き.
     * @param spread 見開きのフラグ
     */
    public static void sendSpread(boolean spread) {
        Bundle params = new Bundle();
        String select = "";
        if (spread) {
            select = "ON";
        } else {
            select = "OFF";
        }
        params.putString("select", select);
        AnalyticsTracker.getInstance().logEvent("set_spread", params);
    }

    /**
     * タッチ操作.
     * @param tap タッチ操作
     */
    public static void sendTap(ConfigValues.TapOperation tap) {
        Bundle params = new Bundle();
        String select = null;
        // LRTAP is reported as "areatap" and FLICK as "tap&flick"; unmatched values log without a
        // select key.
        switch (tap) {
            case NONE:
                select =  "none";
                break;
            case LRTAP:
                select = "areatap";
                break;
            case FLICK:
                select = "tap&flick";
                break;
            default:
                break;
        }
        if (select != null) {
            params.putString("select", select);
        }
        AnalyticsTracker.getInstance().logEvent("set_tap", params);
    }

    /**
     * 本文表示向き.
     * @param writingDirection 表示向き
     */
    public static void sendWritingDirection(ConfigValues.WritingDirection writingDirection) {
        Bundle params = new Bundle();
        String select = null;
        // HORIZON is reported as "horizontal"; unmatched values log the event without a select
        // key.
        switch (writingDirection) {
            case NONE:
                select =  "none";
                break;
            case HORIZON:
                select =  "horizontal";
                break;
            case VERTICAL:
                select =  "vertical";
                break;
            default:
                break;
        }
        if (select != null) {
            params.putString("select", select);
        }
        AnalyticsTracker.getInstance().logEvent("set_writing_direction", params);
    }
}
