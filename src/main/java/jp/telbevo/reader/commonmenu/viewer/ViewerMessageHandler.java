/*
 * Runs viewer work posted as Messages, with each instance fixed to one job by the messageType
 * given at construction rather than by msg.what. Type 0 turns download byte counts into
 * percentages on the matching download's progress bars. Type 1 opens the detail settings screen.
 * Type 2 acts on bookmark and marker sync results keyed by an int "ret". Type 3 refreshes a
 * title's download status in the footer, and any other type shows a download failure dialog. Each
 * case reads its inputs from the message's data Bundle and changes the owning viewer's controller,
 * footer, download list or sync control.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

import app.bookmark.BookmarkDialogHelper;
import app.bookmark.BookmarkPollingThread;
import app.bookmark.BookmarkSyncController;
import app.bookmark.MarkerSyncController;
import app.bookmark.SyncControl;
import app.ui.listeners.ViewerController;
import app.display.Logger2;
import app.feature.ReadModeFeature;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.DownloadInfo;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import app.model.ViewerSettings;
import app.model.Orientation;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

/**
 * ViewerActivityMessageハンドラ
 */
public final class ViewerMessageHandler extends Handler {

    /**
     * Set once in the constructor, it selects the switch branch for every message this instance
     * receives; msg.what is never read.
     */
    public final int messageType;

    public final ViewerBaseActivity viewer;

    /**
     * コンストラクタ
     *
     * @param viewer ビューア画面
     * @param messageType Message type
     */
    public ViewerMessageHandler(ViewerBaseActivity viewer, int messageType) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so messages
        // run on that thread; because the cases touch views and dialogs, the handler must be
        // created on the main thread.
        super();
        this.messageType = messageType;
        this.viewer = viewer;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (messageType) {
        case 0: {
            // ダウンロード進捗通知
            final String cid = msg.getData().getString("contents_id");
            final long dlsize = msg.getData().getLong("byte");

            ViewerController viewerController = this.viewer.mController;
            if (viewerController != null) {
                ViewerFooterView footer = viewerController.bottomBar;
                if (footer != null) {
                    // The title record is loaded before the lookup, so when it exists its contents
                    // length becomes the download's total size.
                    BookTitleModelSmall title = footer.loadBookModel(cid);
                    // Progress bars are only updated while the viewer menu is visible; otherwise
                    // the byte count in the message is dropped.
                    if (((ViewerBaseActivity) footer.activity).isVisibleViewerMenu()) {
                        // -1 marks "no matching download found", so the 0 < min guard below skips
                        // all work when no entry matches the id or the total size is unknown.
                        long min = -1;
                        int prog = 0;
                        ArrayList<ProgressBar> progresses = null;
                        DownloadInfo downloadInfo = null;
                        // The lookup holds the list's monitor, so it cannot interleave with other
                        // code that also synchronizes on mDownloads; the chosen entry is then used
                        // after the lock is released.
                        synchronized (((ViewerBaseActivity) footer.activity).mDownloads) {
                            final ArrayList<DownloadInfo> downloads = ((ViewerBaseActivity) footer.activity).mDownloads;
                            for (Iterator<DownloadInfo> localIterator3 = downloads.iterator(); localIterator3.hasNext();) {
                                DownloadInfo downloadInfo2 = localIterator3.next();
                                if (cid.equals(downloadInfo2.getContentsId())) {
                                    if (title != null) {
                                        downloadInfo2.setTotalSize(title.getContentsLength());
                                    }
                                    progresses = (ArrayList<ProgressBar>) downloadInfo2.getProgress();
                                    min = downloadInfo2.getTotalSize();
                                    prog = downloadInfo2.getProgressSize();
                                    downloadInfo = downloadInfo2;
                                    break;
                                }
                            }
                        }
                        if (0 < min) {
                            // The multiply happens in long before the cast, which avoids int
                            // overflow on large files; for example 2,500,000 bytes of 10,000,000
                            // gives 25.
                            int n = (int) (dlsize * 100 / min);
                            // Bars are redrawn only when the percentage changed and is above 5, so
                            // 3% is skipped and a repeated 25% does nothing; the new value is
                            // stored first so the next message compares against it.
                            if (prog != n && n > 5) {
                                downloadInfo.setProgressSize(n);
                                if (progresses != null) {
                                    for (Iterator<ProgressBar> localIterator2 = progresses.iterator(); localIterator2
                                            .hasNext();) {
                                        ProgressBar localProgressBar = localIterator2.next();
                                        localProgressBar.setProgress(n);
                                        // At 100% or more the bar switches to indeterminate, so it
                                        // keeps moving while completion is pending instead of
                                        // sitting full.
                                        if (100 <= n) {
                                            localProgressBar.setIndeterminate(true);
                                        }
                                        localProgressBar.invalidate();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
        // The settings screen opens only when a config is available and useContentsPaging is
        // false; setting the flag to true before starting the activity keeps a second message from
        // opening a second screen.
        case 1: {
            // 詳細設定画面を開く
            ViewerSettings cfg = this.viewer.getShowDetailConfigData();
            if (cfg != null) {
                if (this.viewer.mController.useContentsPaging == false) {
                    // Records the reading direction as it was when the settings screen opened.
                    this.viewer.setStartConfigDirection(this.viewer.direction());
                    this.viewer.mController.useContentsPaging = true;
                    Intent intent = new Intent(this.viewer.getApplicationContext(),
                        ViewerDetailConfigComposeActivity.class);
                    intent.putExtra("config", cfg);
                    // The result comes back to the viewer's onActivityResult with request code 1.
                    this.viewer.startActivityForResult(intent, 1);
                }
            }
            break;
        }
        // The whole case is skipped unless the viewer has a sync dialog helper and a sync control;
        // the result code is read from the "ret" key.
        case 2: {
            // ビューアで使用している同期処理用ハンドラー対応
            if (ViewerBaseActivity.getSyncBookmarkDialog(this.viewer) != null) {
                SyncControl syncControl = this.viewer.mSyncControl;
                if (syncControl != null) {
                    int ret = msg.getData().getInt("ret");
                    // Codes 2 and 3 follow the same steps and differ only in the code passed to
                    // showDialog.
                    if (ret == 2) {
                        Context applicationContext = this.viewer.getApplicationContext();
                        String key = applicationContext.getString(R.string.pref_key_viewer_bookmark_sync_confirm_opened_book);
                        // The preference defaults to false, so while it is unset the dialog is
                        // never shown and the result is left pending.
                        boolean val = PreferenceManager2.getInstance().getBoolean2(key, false, PreferenceKey.VIEWER_SUB_PREFERNCE);

                        // The dialog appears only when the viewer allows dialogs, the preference
                        // is on, and neither the revised dialog nor the bookmark notice dialog is
                        // showing.
                        if (this.viewer.isDisplayDialog() && val && !ViewerBaseActivity.isShowingDialogRevised(this.viewer)
                                && !ViewerBaseActivity.isShowNoticeDialogBookmark(this.viewer)) {
                            String message = msg.getData().getString("data");
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            ViewerBaseActivity.getSyncBookmarkDialog(this.viewer)
                                .showDialog(2, this.viewer, nowReading, message);

                            BookmarkSyncController syncController = syncControl.bookmarkSync;
                            if (syncController != null) {
                                // The dialog is now showing, so nothing is left pending.
                                syncController.pending = false;
                            }
                        } else {
                            BookmarkSyncController syncController = syncControl.bookmarkSync;
                            if (syncController != null) {
                                // With the dialog skipped, pending stays true so the result is
                                // still marked as waiting.
                                syncController.pending = true;
                            }
                            ViewerBaseActivity.skipSyncDialog(this.viewer);
                            Logger2.debug();
                        }
                    } else if (ret == 3) {
                        Context applicationContext = this.viewer.getApplicationContext();
                        String key = applicationContext.getString(R.string.pref_key_viewer_bookmark_sync_confirm_opened_book);
                        boolean val = PreferenceManager2.getInstance().getBoolean2(key, false, PreferenceKey.VIEWER_SUB_PREFERNCE);

                        if (this.viewer.isDisplayDialog() && val && !ViewerBaseActivity.isShowingDialogRevised(this.viewer)
                                && !ViewerBaseActivity.isShowNoticeDialogBookmark(this.viewer)) {
                            String message = msg.getData().getString("data");
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            ViewerBaseActivity.getSyncBookmarkDialog(this.viewer)
                                .showDialog(3, this.viewer, nowReading, message);

                            BookmarkSyncController syncController = syncControl.bookmarkSync;
                            if (syncController != null) {
                                syncController.pending = false;
                            }
                        } else {
                            BookmarkSyncController syncController = syncControl.bookmarkSync;
                            if (syncController != null) {
                                syncController.pending = true;
                            }
                            ViewerBaseActivity.skipSyncDialog(this.viewer);
                            Logger2.debug();
                        }
                    } else if (ret == 13) {
                        // Code 13 jumps to the page in the "message" key and, if the menu is
                        // shown, recomputes the footer's page count and seek bar.
                        this.viewer.moveToPage((ReadingBookModel) msg.getData().getParcelable("message"));
                        if (this.viewer.mController.menuShown) {
                            int currentPage = this.viewer.mController.pager.getCurrentPage();
                            int contentsMax = this.viewer.mController.pager.getContentsMax();
                            Orientation direction = this.viewer.mController.pager.getDirection();
                            int contentPage = currentPage;
                            // Vertical paging mirrors the page index; with contentsMax 200 and
                            // currentPage 30 the seek bar gets 170.
                            if (direction == Orientation.VERTICAL) {
                                contentPage = contentsMax - currentPage;
                            }

                            this.viewer.mController.bottomBar.setPageCounts(contentsMax, this.viewer.mController.pager.getDispPageCount());
                            this.viewer.mController.bottomBar.setSeekBarDirection(contentPage, contentsMax, direction);
                        }
                    } else if (ret != 11 && ret != 21) {
                        // Codes 6, 7, 17, 18, 23 and 24 are only recorded, while 8, 19 and 25 are
                        // recorded and also hide the sync toast if it is visible.
                        if (ret == 6 || ret == 7) {
                            syncControl.recordResult(ret);
                        } else if (ret == 8) {
                            syncControl.recordResult(ret);
                            if (ViewerBaseActivity.isVisibleToast(this.viewer)) {
                                this.viewer.hideSyncToast();
                            }
                        } else if (ret == 17 || ret == 18) {
                            syncControl.recordResult(ret);
                        } else if (ret == 19) {
                            syncControl.recordResult(ret);
                            if (ViewerBaseActivity.isVisibleToast(this.viewer)) {
                                this.viewer.hideSyncToast();
                            }
                        } else if (ret == 23 || ret == 24) {
                            syncControl.recordResult(ret);
                        } else if (ret == 25) {
                            syncControl.recordResult(ret);
                            if (ViewerBaseActivity.isVisibleToast(this.viewer)) {
                                this.viewer.hideSyncToast();
                            }
                        } else if (ret == 16) {
                            // Code 16 refreshes the viewer, passing false.
                            this.viewer.mController.updateViewer(false);
                        } else if (ret == 20) {
                            // Code 20 tells the overlay feature, when present, that marker sync
                            // has completed.
                            ReadModeFeature overlayFeature = this.viewer.mController.overlayState;
                            if (overlayFeature != null) {
                                overlayFeature.completeSyncMarker();
                            }
                        }
                    } else {
                        // For codes 11 and 21, status 3 hands off to a polling thread, 1 shows a
                        // dialog with ret itself, 2 shows dialog 11, and 0 clears synced data and
                        // shows dialog 22; any other status does nothing.
                        int status = syncControl.getStatus();
                        if (status == 3) {
                            // ポーリング用スレッドで待機させる
                            String currentBookInfo = msg.getData().getString("data");
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            BookmarkDialogHelper dialogHelper = ViewerBaseActivity.getSyncBookmarkDialog(this.viewer);
                            // The polling thread gets the dialog helper, sync control, book info,
                            // page and the original code, so the dialog can be shown later from
                            // that thread.
                            new BookmarkPollingThread(dialogHelper, this.viewer.mSyncControl, currentBookInfo, nowReading, ret).start();
                        } else if (status == 1) {
                            String currentBookInfo = msg.getData().getString("data");
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            if (this.viewer.isDisplayDialog()) {
                                ViewerBaseActivity.getSyncBookmarkDialog(this.viewer)
                                    .showDialog(ret,
                                        this.viewer, nowReading, currentBookInfo);
                            } else {
                                Logger2.debug();
                            }

                        } else if (status == 2) {
                            String currentBookInfo = msg.getData().getString("data");
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            if (this.viewer.isDisplayDialog()) {
                                // Status 2 always passes 11, even when the incoming code was 21.
                                ViewerBaseActivity.getSyncBookmarkDialog(this.viewer)
                                    .showDialog(11,
                                        this.viewer, nowReading, currentBookInfo);
                            } else {
                                Logger2.debug();
                            }
                        } else if (status == 0) {
                            // The saved data is read before the synced fields are cleared, and it
                            // replaces the message's "data" as the dialog text.
                            String currentBookInfo = this.viewer.mSyncControl.getSavedData();
                            SyncControl currentSyncControl = this.viewer.mSyncControl;
                            BookmarkSyncController bookmarkSync = currentSyncControl.bookmarkSync;
                            if (bookmarkSync != null) {
                                // Clearing the synced bookmark and marker data leaves no earlier
                                // sync result behind once dialog 22 opens.
                                bookmarkSync.syncedBookmarkData = null;
                            }
                            MarkerSyncController markerSync = currentSyncControl.markerSync;
                            if (markerSync != null) {
                                markerSync.syncedMarkerData = null;
                            }
                            ReadingBookModel nowReading = (ReadingBookModel) msg.getData().getParcelable("page");

                            ViewerBaseActivity.getSyncBookmarkDialog(this.viewer)
                                .showDialog(22,
                                    this.viewer, nowReading, currentBookInfo);
                        }
                    }
                }
            }
            break;
        }
        // The "contents_id" value in the message only refreshes that title's status in the footer;
        // nothing else changes.
        case 3: {
            // ダウンロード準備開始
            String contentId = msg.getData().getString("contents_id");
            ViewerController viewerController = this.viewer.mController;
            if (viewerController != null) {
                ViewerFooterView footer = viewerController.bottomBar;
                if (footer != null) {
                    footer.refreshDownloadStatus(contentId);
                }
            }
            break;
        }
        // Any messageType other than 0 to 3 is treated as a download failure, with the reason read
        // as a Parcelable under "reason".
        default: {
            // ダウンロード失敗
            final String contentsId = msg.getData().getString("contents_id");
            final FailureReason reason = (FailureReason) msg.getData().getParcelable("reason");
            ViewerController viewerController = this.viewer.mController;
            if (null != viewerController){
                viewerController.showFailureDialog(contentsId,reason);
            }
            break;
        }
        }
    }
}
