/*
 * Handles broadcast intents for a viewer activity by matching the action string against one branch
 * after another. System actions cover media eject and mount, screen off or phone state change, and
 * configuration change. App actions are the package name with a suffix: viewer end, local push
 * start, shelf download events, dialog requests and reading statistics. Each branch works on the
 * viewer passed in: it may end the viewer, start bookmark and marker sync, forward download events
 * to listeners kept in mDownloadInstance, show dialogs, or start and stop reading statistics. The
 * first branch that matches wins, and an action that matches none is ignored.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;
import java.util.ResourceBundle;

import app.bookmark.BookmarkSyncController;
import app.bookmark.MarkerSyncController;
import app.bookmark.SyncControl;
import app.afterreading.ContentsType;
import app.afterreading.ViewerBook;
import app.ui.listeners.ViewerController;
import app.dialog.CommonDialog;
import app.dialog.DialogActionListener;
import app.dialog.MessageDialog;
import app.display.AppPaths;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ViewerLayoutMode;
import app.error.BookmarkException;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.ShelfUtil;
import app.prefs.ViewerSettings;
import app.storage.DownloadListener;
import app.storage.ReaderDatabase;
import app.storage.ShelfKind;

/**
 * ビューア状態変更用BroadcastReceiver
 */
public final class ViewerStatusReceiver extends BroadcastReceiver {

    /**
     * The activity that every branch reads and changes; it is fixed at construction.
     */
    public final ViewerBaseActivity viewer;

    /**
     * コンストラクタ（ViewerStatusReceiver用）
     *
     * @param viewer ビューア画面
     */
    public ViewerStatusReceiver(ViewerBaseActivity viewer) {
        super();
        this.viewer = viewer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every branch calls equals on getAction(), so the intent is expected to carry an action.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            // SDカード取りだしを検出
            ViewerBook contentsInfo = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");
            ResourceBundle contentsResources = AppPaths.resources;
            ContentsType contentsType = contentsInfo.getContentsType();
            boolean notExist;
            // XMDF and both EPUB AEF types skip the file check and are never treated as missing
            // here.
            if (contentsType != ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                    && contentsType != ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                    && contentsType != ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
                // どの保存先にも本のファイルがなければ存在しないとみなす
                String booksDirName = BookFileHelper.resourceBundle.getString("contentsBooksDir");
                // The internal base directory is checked first. When external storage is mounted,
                // the app books directory and then the legacy directory are checked too, and
                // finding the file in any of them clears notExist. For example, a file present
                // only in the legacy directory keeps the viewer open.
                File booksDir = new File(AppPaths.getBaseDir(context), booksDirName);
                notExist = !new File(booksDir, contentsInfo.getContentsID()).exists();
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalDir = BookFileHelper.getAppContentsBooksDir(context);
                    if (!new File(externalDir, contentsInfo.getContentsID()).exists()) {
                        File secondaryDir = BookFileHelper.getLegacyContentsBooksDir(context);
                        if (new File(secondaryDir, contentsInfo.getContentsID()).exists()) {
                            notExist = false;
                        }
                    } else {
                        notExist = false;
                    }
                }
            } else {
                notExist = false;
            }
            if (notExist) {
                // ビューアを終了させる
                Intent viewereditend = new Intent(viewer.getPackageName() + "removedSD");
                viewer.sendBroadcast(viewereditend);
                viewer.setViewerEnd(true);

                // The bookmark state is reset to 0 before forced termination.
                viewer.mController.bookmarkState = 0;
                viewer.forcedTerminationViewer();
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            ResourceBundle pathResources = AppPaths.resources;
            if (context != null) {
                // The directories returned by getExternalFilesDirs are not kept.
                context.getExternalFilesDirs(null);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Guidance is suspended and reading statistics end first. Sync is then attempted only
            // when the app is in the foreground, the viewer has started and the content is not
            // free.
            viewer.mAfterReadingGuidanceManager.suspended = true;
            // 閲覧統計処理
            viewer.endReadingStatistics(true);
            if (ShelfUtil.isAppForground(viewer) && ViewerBaseActivity.isStarted(viewer)) {
                ViewerBook viewerBook = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");
                if (!viewer.mController.isFreeContent()) {
                    // 同期処理中でなければ同期を開始する
                    SyncControl syncControl = viewer.mSyncControl;
                    BookmarkSyncController bookmarkSync = syncControl.bookmarkSync;
                    // A missing controller counts as state 0, so sync starts only when both
                    // controllers are idle and no sync is running.
                    int bookmarkCount = bookmarkSync != null ? bookmarkSync.state : 0;
                    MarkerSyncController markerSync = syncControl.markerSync;
                    int markerCount = markerSync != null ? markerSync.state : 0;
                    if (bookmarkCount == 0 && markerCount == 0 && !syncControl.syncing) {
                        // Index 0 is bookmark navigation, 1 is overlay and 2 is auto bookmark.
                        // Enabling index 0 or 1 also clears the matching skippedUserDialog entry.
                        boolean[] selectedSettings = { false, false, false };

                        if (viewer.mController.isBookmarkNavEnabled()) {
                            viewer.skippedUserDialog[0] = false;
                            selectedSettings[0] = true;
                        }
                        if (viewer.mController.isOverlayEnabled()) {
                            viewer.skippedUserDialog[1] = false;
                            selectedSettings[1] = true;
                        }
                        ReadingBookModel syncedBookmark = null;
                        ReaderDatabase database = ReaderDatabase.getInstance();
                        try {
                            if (viewer.mStartAutoBookMarkSync) {
                                // The stored reading position is looked up only for auto bookmark
                                // sync. If the lookup throws BookmarkException, the method returns
                                // and no sync starts.
                                syncedBookmark = database.getReadingBook(viewerBook.getTitleID(), viewerBook.getVolNo());
                                selectedSettings[2] = true;
                            }

                        } catch (BookmarkException e) {
                            Logger2.debug();
                            return;
                        }
                        viewer.mSyncControl.startSync(selectedSettings, syncedBookmark);
                    }
                }
            }
        } else if (intent.getAction().equals(viewer.getPackageName() + "viewer_end")) {
            // The next-book startup flag is stored before the viewer is marked ended and finished.
            boolean startAfterReading = intent.getBooleanExtra("StartActivityNextBookStartUp", false);
            viewer.mAfterReadingGuidanceManager.nextBookStartUp = startAfterReading;

            ViewerBaseActivity.markViewerEnd(viewer);
            // ビューア画面を破棄する。
            viewer.finish();
        } else if (intent.getAction().equals(viewer.getPackageName() + "StartUpLocalPushStartViewer")) {
            // The auto bookmark is processed at most once: only when the viewer is not already
            // ending and not already auto-bookmarked. The finish variant is used when reading is
            // complete, and marking it stops a repeat.
            if (!ViewerBaseActivity.isViewerEnd(viewer) && !ViewerBaseActivity.isAutoBookmark(viewer)) {
                if (viewer.mAfterReadingGuidanceManager.readFinished) {
                    viewer.processSyncAutoBookmarkForFinish();
                } else {
                    viewer.processSyncAutoBookmark();
                }
                ViewerBaseActivity.markAutoBookmark(viewer);

                Intent endmes = new Intent(viewer.getPackageName() + "PrepareEndViewerw");
                viewer.sendBroadcast(endmes);
            }

            // The viewer is marked ended and finished whether or not the auto bookmark ran.
            ViewerBaseActivity.markViewerEnd(viewer);
            // ビューア画面を破棄する。
            viewer.finish();
        } else if (intent.getAction().equals(viewer.getPackageName() + "ActionShelfToViewerShelf")) {
            // Shelf action codes: 1 starts tracking, 2 updates the footer, 3 begins, 4 reports
            // progress, 5 completes and 6 fails; 0 and any other value do nothing.
            int shelfAction = intent.getIntExtra("shelf_action", 0);
            Bundle b = intent.getExtras();
            String contentsId = b.getString("contents_id");
            // The start place defaults to the SHELF ordinal and the shelf id to -1 when the extras
            // lack them.
            viewer.mDownloadStartPlaceType = ShelfUtil.getDownloadStartPlace(b.getInt("download_start_place", ShelfKind.SHELF.ordinal()));
            int downloadShelfId = b.getInt("download_shelf_id", -1);

            switch (shelfAction) {
                case 1: {
                    // ダウンロード開始
                    HashMap listeners = viewer.mDownloadInstance.downloadInstances;
                    // A listener is registered only when the map is absent or has no entry for
                    // this id, so a repeated start adds no second listener.
                    if (listeners == null || (DownloadListener) listeners.get(contentsId) == null) {
                        viewer.reqSetDownloadListener(contentsId);
                    }
                    ViewerController controller = viewer.mController;
                    if (controller != null) {
                        ViewerFooterView footer = controller.bottomBar;
                        if (footer != null) {
                            footer.refreshDownloadStatus(contentsId);
                        }
                    }
                    break;
                }
                case 2: {
                    ViewerController controller = viewer.mController;
                    if (controller != null) {
                        ViewerFooterView footer = controller.bottomBar;
                        if (footer != null) {
                            footer.updateDownloadProgress(contentsId);
                        }
                    }
                    break;
                }
                case 3: {
                    DownloadRegistry downloadInstance = viewer.mDownloadInstance;
                    HashMap listeners = downloadInstance.downloadInstances;
                    if (listeners != null) {
                        DownloadListener listener = (DownloadListener) listeners.get(contentsId);
                        if (listener != null) {
                            // Code 3 and code 4 reach the id's listener only when the map and the
                            // entry exist; otherwise the event is dropped.
                            listener.beginDownload(contentsId, downloadInstance.viewer.mDownloadStartPlaceType, downloadShelfId);
                        }
                    }
                    break;
                }
                case 4: {
                    // ダウンロード進捗
                    long downloadBytes = b.getLong("byte", 0L);
                    DownloadRegistry downloadInstance = viewer.mDownloadInstance;
                    HashMap listeners = downloadInstance.downloadInstances;
                    if (listeners != null) {
                        DownloadListener listener = (DownloadListener) listeners.get(contentsId);
                        if (listener != null) {
                            listener.progressDownload(contentsId, downloadBytes, downloadInstance.viewer.mDownloadStartPlaceType, downloadShelfId);
                        }
                    }
                    break;
                }
                case 5: {
                    // ダウンロード完了
                    if (viewer.isExistDownloadInfo(contentsId)) {
                        DownloadRegistry downloadInstance = viewer.mDownloadInstance;
                        HashMap listeners = downloadInstance.downloadInstances;
                        if (listeners != null) {
                            DownloadListener listener = (DownloadListener) listeners.get(contentsId);
                            if (listener != null) {
                                listener.endDownload(contentsId, downloadInstance.viewer.mDownloadStartPlaceType, downloadShelfId, null);
                            }
                        }
                        break;
                    }
                    ViewerController controller = viewer.mController;
                    if (controller != null) {
                        ViewerFooterView footer = controller.bottomBar;
                        if (footer != null) {
                            footer.refreshDownloadStatus(contentsId);
                        }
                    }
                    break;
                }
                case 6: {
                    // ダウンロード失敗
                    FailureReason reason = (FailureReason) b.getParcelable("reason");
                    // A download the viewer tracks goes to its listener, and reason code 4 also
                    // refreshes the shelf. For an untracked id the controller shows the failure
                    // dialog instead.
                    if (viewer.isExistDownloadInfo(contentsId)) {
                        // ダウンロードを開始している場合
                        DownloadListener listener = (DownloadListener) viewer.mDownloadInstance.downloadInstances.get(contentsId);
                        if (listener != null) {
                            listener.failedDownload(contentsId, reason);
                            if (reason.getReason() == 4) {
                                listener.postRefreshShelf();
                            }
                        }
                    } else {
                        if(viewer.mController!=null){
                            viewer.mController.showFailureDialog(contentsId,reason);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (intent.getAction().equals(viewer.getPackageName() + "ActionShowDialog")) {
            // Dialog type defaults to 1. Type 1 shows a single-button message dialog and type 2 a
            // dialog with positive and negative buttons; any other type shows nothing.
            final int dialogAction = intent.getIntExtra("dialog_type", 1);
            String message;
            int title_id;
            int positive_id;

            final Bundle args = intent.getExtras();
            title_id = args.getInt("alert_title_id");
            message = args.getString("alert_message");
            positive_id = args.getInt("alert_positive_id");
            if (dialogAction == 1) {
                new MessageDialog(viewer, title_id, message, positive_id, false);
            } else if (dialogAction == 2) {
                int negative_id = args.getInt("alert_negative_id");
                // An "alert_neutral_id" extra selects the call that also passes that id. Without
                // it a CommonDialog gets only the positive and negative ids, and both listeners
                // receive the full extras.
                if (args.containsKey("alert_neutral_id")) {
                    android.support.v4.media.session.a_2.x(viewer,title_id, message, positive_id, args.getInt("alert_neutral_id"), negative_id, new DialogActionListener(viewer, args), new DialogActionListener(viewer, args), null, true, null);
                } else {
                    CommonDialog dialog = new CommonDialog(viewer, title_id, message, positive_id, negative_id, new DialogActionListener(viewer, args), new DialogActionListener(viewer, args), true);
                }
            }
        } else if (intent.getAction().equals(viewer.getPackageName() + "ActionReadingStatistics")) {
            ViewerBook viewerBook = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");
            // Action 1 starts statistics for the current book, 2 ends them, and any other value,
            // including the default 0, does nothing.
            int action = intent.getIntExtra("ReadingStatisticsAction", 0);

            if (action == 1) {
                viewer.startReadingStatistics(viewerBook);
            } else if (action == 2) {
                viewer.endReadingStatistics(true);
            }
        } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            // Margins are updated only for the landscape rotations 90 and 270, and only when the
            // layout mode is BESIDE or the boolean viewer setting is on.
            int rotation = viewer.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if (DeviceUtil.getLayoutMode(context) == ViewerLayoutMode.BESIDE || ViewerSettings.readBooleanSetting(context)) {
                    viewer.mController.updateMargins();
                }
            }
        }
    }
}
