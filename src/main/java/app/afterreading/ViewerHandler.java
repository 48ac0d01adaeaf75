/*
 * Handles messages posted during viewer startup, keyed by message.what. Codes 1 to 5 show error
 * dialogs or hand error display to the activity. Any other code builds a ViewerSettings from the
 * loaded preferences and stores it, together with account, font and key state, on the delegate's
 * ViewerBook. It then either shows a font download dialog or opens the viewer. openViewer notifies
 * the ViewerLauncher, marks the activity, queues a follow-up runnable for series books and starts
 * a logging thread. The activity's start-viewer info is reset after codes 1 to 5, after the
 * default path finds no viewer, and after any exception.
 */
package app.afterreading;

import app.storage.PreferenceManager2;
import app.storage.BookDatabase;
import app.storage.CommonEnvironment;
import app.storage.CommonEnvironmentViewer;
import app.storage.KinesisLogger;
import app.storage.MarlinManager;
import app.storage.PreferenceKey;
import app.storage.ShowResultTask;

import app.ui.ScreenSize;

import app.display.DeviceUtil;
import app.display.Logger2;

import app.dialog.SearchKeyListener;

import app.fontdownload.FontDialogListener;
import app.fontdownload.FontDialogMode;

import app.model.ContentFormat;
import app.model.ViewerSettings;

import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.DownloadSettings;

import app.alert.AlertDialogFactory;

import app.error.DatabaseException;

import app.tasks.DelayedRunnable2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfInfo;

public final class ViewerHandler extends Handler {
	/**
	 * Shared startup state: the activity, contents, viewer, dialog, handler and thread are all
	 * read or written through this reference.
	 */
	public final DelegateViewer delegateViewer;

	public ViewerHandler(DelegateViewer delegateViewer) {
		this.delegateViewer = delegateViewer;
	}

	@Override
	public final void handleMessage(Message message) {
		Logger2.logEnter();
		int i = message.what;
		// The thread reference is cleared for every message before dispatch, so it is null even
		// when handling then fails.
		this.delegateViewer.thread = null;
		try {
			int i2 = message.what;
			// Code 1 shows a fixed download-failure dialog that ignores message.obj and is made
			// non-cancelable.
			if (1 == i2) {
				BSFragmentActivity bSFragmentActivity = this.delegateViewer.activity;
				String str = bSFragmentActivity.getString(R.string.IDS_MSG_CONTENTS_DOWNLOAD_FAILURE_ERROR);
				Logger2.trace();
				AlertDialog.Builder dialogBuilder = AlertDialogFactory.createBuilder(bSFragmentActivity);
				dialogBuilder.setTitle((int) R.string.IDS_DIALOG_TITLE_ERROR);
				dialogBuilder.setMessage(str);
				dialogBuilder.setPositiveButton((int) R.string.IDS_DIALOG_OK, null);
				dialogBuilder.setOnKeyListener(new SearchKeyListener(2));
				dialogBuilder.setCancelable(false);
				dialogBuilder.create().show();
			} else if (2 == i2) {
				String str;
				String str2 = null;
				// For DCF DRM the message object is shown verbatim. Otherwise a localized
				// store-location error is used, optionally followed by a parenthesised code taken
				// from the message.
				if (BookTitleModel.DRM.DCF.equals(this.delegateViewer.contents.getDrm_type())) {
					str = (String) message.obj;
				} else {
					String str3 = (String) message.obj;
					// Null or empty text yields the plain localized error with no suffix.
					if (str3 == null || str3.equals("")) {
						str = this.delegateViewer.activity.getString(R.string.IDS_BOOK_STORE_LOCATION_ERROR);
					} else {
						try {
							// Example: "Failed (E12)" has '(' at 7 and ')' at 11, so str2 becomes
							// "(E12)". The substring runs from the last '(' to the end, so any
							// text after ')' is kept, and a ')' before the '(' gives no suffix.
							int lastIndexOf = str3.lastIndexOf("(");
							int lastIndexOf2 = str3.lastIndexOf(")");
							if (lastIndexOf != -1 && lastIndexOf2 != -1 && lastIndexOf != lastIndexOf2 && lastIndexOf < lastIndexOf2) {
								str2 = str3.substring(lastIndexOf);
							}
						} catch (Exception e) {
							Logger2.error(e);
						}
						str = this.delegateViewer.activity.getString(R.string.IDS_BOOK_STORE_LOCATION_ERROR);
					}
					if (str2 != null) {
						str = str.concat(str2);
					}
				}
				int i3 = message.obj == this.delegateViewer.activity.getString(R.string.localized_voyageservice_only_error_m11) ? R.string.IDS_DIALOG_TITLE_NOTIFICATION : 2131820612;
				BSFragmentActivity bSFragmentActivity2 = this.delegateViewer.activity;
				Logger2.trace();
				AlertDialog.Builder dialogBuilder2 = AlertDialogFactory.createBuilder(bSFragmentActivity2);
				dialogBuilder2.setTitle(i3);
				dialogBuilder2.setMessage(str);
				dialogBuilder2.setPositiveButton((int) R.string.IDS_DIALOG_OK, null);
				dialogBuilder2.setOnKeyListener(new SearchKeyListener(2));
				dialogBuilder2.create().show();
			} else if (3 == i2) {
				if (this.delegateViewer.activity != null) {
					int i4 = 0;
					String str4 = (String) message.obj;
					// The code defaults to 0 when the text equals MarlinManager's not-initialized
					// message, is null or is not a number; parse errors are swallowed here.
					if (!MarlinManager.notInitializedMessage.equals(str4)) {
						try {
							i4 = Integer.parseInt(str4);
						} catch (NumberFormatException e2) {
						}
					}
					this.delegateViewer.activity.showForcedTermination(i4);
				}
			} else if (4 == i2) {
				if (this.delegateViewer.activity != null) {
					BaseBundle data = message.getData();
					if (data != null) {
						// A missing or non-numeric ContextErrorCode makes Integer.valueOf throw,
						// which the outer catch logs before resetting start-viewer info.
						this.delegateViewer.activity.showNetworkErrorDialog(Integer.valueOf(data.getString("ContextErrorCode")).intValue(), data.getString("ContextErrorMessage"), null);
					}
				}
			} else if (5 == i2) {
				String str5 = "";
				if (this.delegateViewer.activity != null) {
					// Code 5 takes the error code from message.obj and only the text from the
					// bundle, so a null bundle still shows the dialog with an empty message.
					int intValue = Integer.valueOf((String) message.obj).intValue();
					BaseBundle data2 = message.getData();
					if (data2 != null) {
						str5 = data2.getString("ContextErrorMessage");
					}
					this.delegateViewer.activity.showNetworkErrorDialog(intValue, str5, null);
				}
			} else {
				// Default path: the global settings are loaded for the activity first, so the
				// values copied below are current.
				app.prefs.ViewerSettings viewerSettings = app.prefs.ViewerSettings.INSTANCE;
				Context context = this.delegateViewer.activity;
				viewerSettings.loadSettings(context);
				ContentsType contentsType = this.delegateViewer.contents.getContentsType();
				// Fixed layout books derive and store the alternate page-turn effect from the
				// loaded one, before the copy below.
				if (contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL_BW) {
					viewerSettings.setPageTurnEffect(this.delegateViewer.activity);
				}
				// A new app.model.ViewerSettings receives copies of the preference values, with
				// renamed fields such as fontType to fontFamily, margin to marginSize and
				// colorMode to colorTone.
				ViewerSettings viewerSettings2 = new ViewerSettings();
				viewerSettings2.fontSize = viewerSettings.fontSize;
				viewerSettings2.fontFamily = viewerSettings.fontType;
				viewerSettings2.marginSize = viewerSettings.margin;
				viewerSettings2.colorTone = viewerSettings.colorMode;
				viewerSettings2.readingDirection = viewerSettings.writingDirection;
				viewerSettings2.touchOperation = viewerSettings.scrollMode;
				viewerSettings2.pageTurnEffect = viewerSettings.pageTurnEffect;
				if (contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL_BW) {
					viewerSettings2.tapToTurn = viewerSettings.enabled;
				} else {
					boolean z = viewerSettings.enabled;
					if (CommonEnvironment.activity == null) {
						ResourceBundle resourceBundle = CommonEnvironmentViewer.resourceBundle;
					}
					// bookFormat is not assigned on the new object above, so this compares
					// whatever the constructor left. For other formats tap-to-turn needs both the
					// preference and a tablet; for example, enabled on a phone gives false.
					if (viewerSettings2.bookFormat == ContentFormat.EPUB_FIX) {
						viewerSettings2.tapToTurn = z;
					} else {
						viewerSettings2.tapToTurn = DeviceUtil.isTablet() && z;
					}
				}
				if (contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL || contentsType == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL_BW) {
					Context context2 = this.delegateViewer.activity;
					// Only fixed-layout books read vertical-text (default true) and keep-screen-on
					// (default false) from their preference groups; other types keep the object's
					// defaults.
					viewerSettings2.verticalText = PreferenceManager2.getInstance().getBoolean2(context2.getString(R.string.key_vertical_preference), true, PreferenceKey.VIEWER_PREFERENCE);
					Context context3 = this.delegateViewer.activity;
					viewerSettings2.keepScreenOn = PreferenceManager2.getInstance().getBoolean2(context3.getString(R.string.key_keep_screen_preference), false, PreferenceKey.VIEWER_SUB_PREFERNCE);
				}
				ScreenSize screenSize = DeviceUtil.getScreenSize(false, this.delegateViewer.activity);
				// Landscape (width greater than height) sets brightness to 2; portrait and square
				// screens set 1.
				if (screenSize.width > screenSize.height) {
					viewerSettings2.brightness = 2;
				} else {
					viewerSettings2.brightness = 1;
				}
				int i5 = 0;
				{
					i5 = BookDatabase.getInstance().getSampleShelfId();
				}
				// autoCrop is switched on for books on the sample shelf or with sample flag "1";
				// nothing here sets it back to false.
				if (i5 == this.delegateViewer.contents.getShelfID() || "1".equals(this.delegateViewer.contents.getSample_flg())) {
					viewerSettings2.autoCrop = true;
				}
				viewerSettings2.pageEdgeState = viewerSettings.startPosition;
				this.delegateViewer.contents.viewerOptions = viewerSettings2;
				// accountVerified is true only for AccountStatus.CORRECT_ACCOUNT; every other
				// status gives false.
				if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
					this.delegateViewer.contents.accountVerified = true;
				} else {
					this.delegateViewer.contents.accountVerified = false;
				}
				AccountInfo.INSTANCE.getUserId();
				DownloadSettings downloadSettings = DownloadSettings.instance;
				downloadSettings.load(this.delegateViewer.activity);
				// Font readiness is true only when the device reports the ALL font family, and it
				// is set before applyFont runs.
				this.delegateViewer.contents.fontReady = DeviceUtil.getFontFamily() == app.display.FontFamily.ALL;
				DelegateViewer.applyFont(this.delegateViewer);
				ResourceBundle resourceBundle2 = CommonEnvironment.resourceBundle;
				ViewerBook viewerBook2 = this.delegateViewer.contents;
				Activity activity = CommonEnvironment.activity;
				// uniqueKey is copied only when the global activity is a BSFragmentActivity;
				// otherwise it keeps its previous value.
				if (activity instanceof BSFragmentActivity) {
					viewerBook2.uniqueKey = ((BSFragmentActivity) activity).getUniqueKey();
				}
				// When canOpenInViewer holds, a font-download dialog is built and the viewer is
				// not opened here; its dismiss listener receives this handler and the font
				// listener. Otherwise the viewer opens directly, but only if one is set.
				if (this.delegateViewer.canOpenInViewer()) {
					FontDialogListener fontDialogListener = new FontDialogListener(this.delegateViewer.activity, FontDialogMode.FONT_DL_VIEWER);
					this.delegateViewer.dialog = fontDialogListener.createDialog();
					this.delegateViewer.dialog.setOnDismissListener(new ShowNextDialogListener(this, fontDialogListener));
				} else if (this.delegateViewer.viewer != null) {
					openViewer();
				}
				// With a viewer present the method returns before the reset below. Codes 1 to 5
				// and a missing viewer both reach initStartViewerInfo.
				if (this.delegateViewer.viewer != null) {
					return;
				}
			}
			Activity activity2 = CommonEnvironment.activity;
			if (activity2 instanceof BSFragmentActivity) {
				((BSFragmentActivity) activity2).initStartViewerInfo();
			}
		} catch (Exception e4) {
			// Any exception, including number-format errors from codes 4 and 5, is logged, and
			// start-viewer info is still reset.
			Logger2.error(e4);
			Activity activity3 = CommonEnvironment.activity;
			if (activity3 instanceof BSFragmentActivity) {
				((BSFragmentActivity) activity3).initStartViewerInfo();
			}
		}
	}

	/**
	 * Requires delegateViewer.viewer to be non-null; handleMessage checks this before calling. The
	 * launcher's onViewerOpening runs before the activity is marked through setEndViewer(true).
	 */
	public final void openViewer() {
		DelegateViewer delegateViewer = this.delegateViewer;
		delegateViewer.viewer.onViewerOpening(delegateViewer.activity, delegateViewer.contents);
		Activity activity = CommonEnvironment.activity;
		if (activity instanceof BSFragmentActivity) {
			((BSFragmentActivity) activity).setEndViewer(true);
		}
		// Series books outside the sample, recommend and free-reading shelves queue a
		// DelayedRunnable2 with zero delay, so it runs on a later pass of the handler's loop
		// rather than inline.
		if (this.delegateViewer.contents.isSeries()) {
			int shelfID = this.delegateViewer.contents.getShelfID();
			if (shelfID != ShelfInfo.getInstance().getSampleShelfId() && shelfID != ShelfInfo.getInstance().getRecommendShelfId() && shelfID != ShelfInfo.getInstance().getFreeReadingShelfId()) {
				DelayedRunnable2 runnable4 = new DelayedRunnable2(this.delegateViewer, 29);
				this.delegateViewer.handler.postDelayed(runnable4, 0L);
			}
		}
		{
			boolean z = false;
			// This sample-shelf flag comes from BookDatabase, while the exclusion check above uses
			// ShelfInfo's shelf ids.
			if (this.delegateViewer.contents.getShelfID() == BookDatabase.getInstance().getSampleShelfId()) {
				z = true;
			}
			String titleID = this.delegateViewer.contents.getTitleID();
			String volNo = this.delegateViewer.contents.getVolNo();
			KinesisLogger logger = KinesisLogger.getInstance();
			// Result logging runs on a new thread stored in the logger, replacing any earlier
			// thread reference there; openViewer returns without waiting for it.
			logger.thread = new Thread(new ShowResultTask(logger, z, titleID, volNo));
			logger.thread.start();
		}
	}
}
