/*
 * Base viewer screen for EPUB books. A subclass supplies an EpubViewerController, and this
 * activity connects the shared viewer menu to it, shows a table-of-contents dialog, saves reading
 * progress and picks auto-bookmark keys. onCreate reads the ViewerBook from the launching intent
 * into mViewerContents, which most other methods dereference afterwards. deployCommonMenu
 * registers menu features that turn menu actions into controller calls such as setCurrentPage or
 * goNextPage. onResume replays a pending bookmark jump and reapplies window-inset padding to the
 * root view.
 */
package jp.co.welvimex.android.epubviewer.app;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.feature.DirectionFeature;
import app.feature.NextPageFeature;
import app.feature.PerType;
import app.feature.PrevPageFeature;
import app.feature.ProgressFeature;
import app.feature.SearchFeature;
import app.feature.SettingsFeature;
import app.feature.ShelfFeature;
import app.feature.ConfigKey;
import app.feature.ConfigValue;
import app.feature.ViewerStatus;
import app.feature.ViewerStatusFeature;

import app.storage.CommonEnvironmentViewer;
import app.storage.ReaderDatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.error.BookmarkException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.display.AppLogger;
import app.display.DeviceUtil;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Orientation;

import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.SwipeDirection;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.co.welvimex.android.epubviewer.api.AutoBookmark;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.util.IndexAdapter;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welrirel.android.xmdf.BookMark;

public abstract class AbstractEpubViewerActivity extends ViewerBaseActivity {

	private static final String LOG_TAG = AbstractEpubViewerActivity.class.getSimpleName();

	/**
	 * Intent extra key read in onCreate to get the serialized ViewerBook.
	 */
	private static final String INTENT_KEY_VIEWER_CONTENTS = "viewerContents";

	protected ViewerBook mViewerContents;

	private Dialog mNavDialog = null;

	private IndexAdapter mNavAdapter = null;

	protected Dialog mAlertDialog = null;

	/**
	 * Set through setZipError, read through isZipError, and reset to false on each onCreate.
	 */
	private boolean isZipError = false;

	/**
	 * Runs as a field initializer, before the constructor body and onCreate. A subclass's
	 * createEpubViewerController therefore cannot rely on its own fields or on mViewerContents.
	 */
	protected final EpubViewerController mViewerController = createEpubViewerController();

	/**
	 * Pads the view on each side by the larger of two inset sets. In landscape the top is capped
	 * at the larger of the first set's top and the status-bar height, e.g. insets top 80, bar top
	 * 0 and status bar 60 give 60. The bottom padding comes from DeviceUtil.getBottomPadding, not
	 * from the raw inset.
	 */
	private void applyWindowInsetsPadding(View v, WindowInsetsCompat insets) {
		Insets barInsets = insets.getInsets(128);
		Insets allInsets = Insets.max(
				barInsets,
				insets.getInsets(519));

		int topPadding = allInsets.top;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int statusBarHeight = DeviceUtil.getStatusBarHeight(AbstractEpubViewerActivity.this);
			int effectiveTop = Math.max(barInsets.top, statusBarHeight);
			// The cap applies only when effectiveTop is positive, so a zero bar top and zero
			// status height keep the full inset.
			if (effectiveTop > 0 && topPadding > effectiveTop) {
				topPadding = effectiveTop;
			}
		}

		int sysBottom = DeviceUtil.getBottomPadding(AbstractEpubViewerActivity.this, allInsets.bottom);
		v.setPadding(allInsets.left, topPadding, allInsets.right, sysBottom);
	}

	/**
	 * Installs a listener for later inset changes, applies any insets already known, then requests
	 * a new pass. Returns without doing anything if the layout has no root_body view.
	 */
	public final void applyWindowInsetsToViewerRoot() {
		ViewGroup root = findViewById(R.id.root_body);
		if (root == null) {
			return;
		}

		ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
			applyWindowInsetsPadding(v, insets);
			return insets;
		});

		WindowInsetsCompat rw = ViewCompat.getRootWindowInsets(root);
		if (rw != null) {
			applyWindowInsetsPadding(root, rw);
		}

		ViewCompat.requestApplyInsets(root);

		// On API 30 and below, a second application of the insets is posted to run after the
		// current message, once root insets may be available.
		if (Build.VERSION.SDK_INT <= 30) {
			root.post(() -> {
				WindowInsetsCompat rw2 = ViewCompat.getRootWindowInsets(root);
				if (rw2 != null) {
					applyWindowInsetsPadding(root, rw2);
				}
			});
		}
	}

	public void cleaningAutoBookmark() {
		if (!shouldUseAutoBookmark()) {
			AutoBookmark.delete(getApplicationContext(),
					getAutoBookmarkTitleId(),
					mViewerContents.getVolNo());
		}
	}

	/**
	 * The custom keys are set inside a try that swallows exceptions, so a failing key or context
	 * lookup does not stop recordException below. The context falls back to the application
	 * context when the viewer environment is not initialized.
	 */
	public void crashlyticsLogException(final int code, final Exception e) {
		try {
			FirebaseCrashlytics.getInstance().setCustomKey("code", code);

			Context context = null;
			if (CommonEnvironmentViewer.initialized) {
				context = CommonEnvironmentViewer.activity;
			} else {
				AppLogger.log("getCurrentContext : CommonEnvironmentViewer is not initialized");
				context = MainApplication.appContext;
			}
			if (context != null) {
				FirebaseCrashlytics.getInstance().setCustomKey("online", DeviceUtil.isOnline(context));
				FirebaseCrashlytics.getInstance().setCustomKey("net", DeviceUtil.getNetworkType(context));
			}

			if (mViewerContents != null) {
				final String titleID = mViewerContents.getTitleID();
				final String volNo = mViewerContents.getVolNo();
				final ShelfCategory shelfCategory = mViewerContents.shelfCategory;
				// sample is true for exactly the categories where shouldUseAutoBookmark returns
				// false.
				final boolean sample = shelfCategory == ShelfCategory.STORE_SAMPLE
						|| shelfCategory == ShelfCategory.RECOMMEND;
				FirebaseCrashlytics.getInstance().setCustomKey("title_id", titleID);
				FirebaseCrashlytics.getInstance().setCustomKey("vol_no", volNo);
				FirebaseCrashlytics.getInstance().setCustomKey("sample", sample);
			}

			FirebaseCrashlytics.getInstance().setCustomKey("exception", e.getMessage());

			if (mViewerContents != null) {
				FirebaseCrashlytics.getInstance().setCustomKey("filename", mViewerContents.contentPath);
			}
		} catch (Exception ignore) {
			// do nothing.
		}

		FirebaseCrashlytics.getInstance().recordException(e);
	}

	public abstract EpubViewerController createEpubViewerController();

	/**
	 * Registers one anonymous feature per menu capability. The search feature reports no
	 * configurable settings and disables every config key.
	 */
	public void deployCommonMenu() {

		super.deploy(new DirectionFeature() {
			@Override
			public int getContentsMax() {
				// Page indexes start at zero, so the last index is the spread page count minus
				// one, e.g. 120 pages give 119.
				return mViewerController.getPageCount() - 1;
			}

			@Override
			public int getCurrentPage() {
				// Uses false, as jumpPage does, while the bookmark paths below use true with
				// single-page counts.
				return mViewerController.getCurrentPage(false);
			}

			@Override
			public Orientation getDirection() {
				return mViewerController.getDirection();
			}

			@Override
			public int getDispPageCount() {
				return 1;
			}

			@Override
			public PerType getPerType() {
				return PerType.PAGE;
			}

			@Override
			public void jumpPage(double page) {
				// The menu's double is truncated toward zero, e.g. 12.7 jumps to 12.
				mViewerController.setCurrentPage((int) page, false);
			}

			@Override
			public boolean isEnable() {
				return true;
			}

			public void nextPage() {
				mViewerController.goNextPage();
			}

			public void prevPage() {
				mViewerController.goPrevPage();
			}
		});

		super.deploy(new PrevPageFeature() {
			@Override
			public BookMark getCurrentBookmark() {
				return null;
			}

			@Override
			public BookmarkModel getCurrentPos() {
				// Builds a bookmark at the current single-page position, named with the current
				// time. The ratio is the position over the last single-page index as a percentage,
				// e.g. page 50 of 101 pages gives 50 / 100 * 100 = 50.0.
				int max = mViewerController.getSinglePageCount();
				float current = mViewerController.getCurrentPage(true);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				BookmarkModel posModel = new BookmarkModel();
				posModel.setBookmarkName(sdf.format(new Date()));
				posModel.setContentsID(mViewerContents.getContentsID());
				posModel.setPageNo((int) current);
				posModel.setRatio(((double) current / (max - 1)) * 100d);

				return posModel;
			}

			@Override
			public boolean isEnable() {
				return true;
			}

			@Override
			public void jumpToBookmark(BookmarkModel bookmark) {
				LogUtil.mark();
				mViewerController.setCurrentPage(bookmark.getPageNo(), true);
			}
		});

		super.deploy(new SettingsFeature() {
			@Override
			public boolean isEnable() {
				return true;
			}
		});

		super.deploy(new ShelfFeature() {
			@Override
			public void bookMarkJump(BookMark bookmark) {
			}

			@Override
			public void bookMarkModelJump(BookmarkModel bookmark) {
				// Passes true, like getCurrentPos and jumpToBookmark, so a page number saved from
				// a bookmark is applied in the same form it was read.
				mViewerController.setCurrentPage(bookmark.getPageNo(), true);
			}

			public void pageJump(int page) {
			}

			@Override
			public boolean isEnable() {
				return true;
			}
		});

		super.deploy(new ProgressFeature() {
			@Override
			public boolean isEnable() {
				return true;
			}
		});

		super.deploy(new NextPageFeature() {
			@Override
			public boolean showIndexes() {
				// showToc returns false only when the controller has no nav map, and then the
				// index dialog is opened with -1. Either way the method reports true.
				if (!showToc()) {
					// 目次が無い場合
					mIndexDialog.createDialog(-1);
				}
				return true;
			}

			@Override
			public boolean isEnable() {
				return true;
			}
		});

		super.deploy(new ViewerStatusFeature() {
			@Override
			public ViewerStatus getViewerStatus() {
				ViewerStatus viewerStatus = new ViewerStatus();
				// The status holds the same ViewerBook reference as the activity.
				viewerStatus.contents = mViewerContents;

				return viewerStatus;
			}

			@Override
			public boolean isEnable() {
				return true;
			}
		});

		super.deploy(new SearchFeature() {
			public void disableRuby() {
			}

			public void enableRuby() {
			}

			public ArrayList<ConfigValue> getViewerConfigurationElements(ConfigKey target) {
				return null;
			}

			public ConfigValue getViewerCurrentConfiguration(ConfigKey target) {
				return null;
			}

			public boolean isEnable(ConfigKey target) {
				return false;
			}

			public boolean isRubyed() {
				return false;
			}

			public void setViewerConfiguration(ConfigKey target, ConfigValue param) {

			}

			@Override
			public boolean isEnable() {
				return true;
			}
		});
	}

	@Override
	public void forcedTerminationViewer() {
		LogUtil.mark();
		finish();
	}

	public String getAutoBookmarkTitleId() {
		if (shouldUseAutoBookmark()) {
			return mViewerContents.getTitleID();
		} else {
			return mViewerContents.getTitleID() + "@sample";
		}
	}

	public boolean isZipError() {
		return isZipError;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = this.getIntent();
		mViewerContents = (ViewerBook) intent.getSerializableExtra(INTENT_KEY_VIEWER_CONTENTS);

		// Reset on each creation, so a recreated activity starts with no zip error.
		isZipError = false;
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed while the window still exists, and the field is cleared so the
		// destroyed dialog is not reused.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// a bookmark chosen in the list (taken by ViewerBaseActivity.onActivityResult): the menu's jump, which clears it
		if (mJumpInfo != null && mController != null) {
			mController.jumpToBookmark(mJumpInfo);
		}

		// Runs on every resume, so the inset listener and padding are set again each time the
		// viewer returns to the foreground.
		applyWindowInsetsToViewerRoot();
	}

	/**
	 * Loads the stored reading record for the current title and volume, updates its page fields
	 * and percentage, and saves it. Any exception is logged and the save is skipped. The
	 * percentage uses the one-based pageNo, e.g. pageNo 51 with maxPage 101 gives 50 / 100 = 0.5,
	 * stored as 50; the last page gives 100.
	 */
	public void saveReadingPage(int nowPage, int pageNo, int maxPage) {
		ReadingBookModel readingBookModel;
		try {
			readingBookModel = ReaderDatabase.getInstance().getReadingBook(
					mViewerContents.getTitleID(), mViewerContents.getVolNo());
			readingBookModel.setNowpage(nowPage);
			readingBookModel.setMaxpage(maxPage);
			readingBookModel.setTitle_id(mViewerContents.getTitleID());

			float rate = (pageNo - 1) / (float) (maxPage - 1);
			// The cast truncates, so a rate of 0.999 is stored as 99.
			readingBookModel.setPercentage((int) (rate * 100));
			readingBookModel.setVol_id(mViewerContents.getVolNo());
			ReaderDatabase.saveReadingBook(readingBookModel);
		} catch (BookmarkException e) {
			LogUtil.e(LOG_TAG, "", e);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "", e);

		}
	}

	public void setZipError(boolean isError) {
		isZipError = isError;
	}

	/**
	 * Returns true for every shelf category except STORE_SAMPLE and RECOMMEND. The result decides
	 * both the auto-bookmark title ID and whether cleaningAutoBookmark deletes the entry.
	 */
	public boolean shouldUseAutoBookmark() {
		final ShelfCategory shelfCategory = mViewerContents.shelfCategory;
		return shelfCategory != ShelfCategory.STORE_SAMPLE
				&& shelfCategory != ShelfCategory.RECOMMEND;
	}

	/**
	 * A vertical layout takes precedence and always swipes down; otherwise the twist type picks
	 * left or right.
	 */
	public void showAfterReadingGuidanceToast(boolean isVertical, boolean isLeftTwistType) {
		SwipeDirection swipeDirection;
		if (isVertical) {
			swipeDirection = SwipeDirection.DOWN;
		} else if (isLeftTwistType) {
			swipeDirection = SwipeDirection.LEFT;
		} else {
			swipeDirection = SwipeDirection.RIGHT;
		}

		getAfterReadingGuidanceManager().showPageMoveToast(swipeDirection);
	}

	/**
	 * Returns false without showing anything when the controller has no nav map. The dialog and
	 * adapter are created once and reused. On each call the adapter is cleared and refilled with
	 * one row per nav point, using the page from getPageAbstractIndex, and the listeners are set
	 * again.
	 */
	public boolean showToc() {
		List<EpubFile.NavPoint> list = mViewerController.getNavMap();
		if (list == null) {
			return false;
		}

		if (mNavDialog == null) {
			mNavDialog = new Dialog(this);
			mNavDialog.setContentView(2131492960);
			mNavDialog.setTitle(2131821293);
			mNavDialog.setCancelable(true);
		}

		if (mNavAdapter == null) {
			mNavAdapter = new IndexAdapter(this);
		}

		mNavAdapter.clear();
		int i = 0;
		for (EpubFile.NavPoint point : list) {
			int page = mViewerController.getPageAbstractIndex(point.item);
			mNavAdapter.setIndexList(i, point.title, page);
			i++;
		}
		final ListView listView = mNavDialog.findViewById(R.id.index_contents_title);
		listView.setAdapter(mNavAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view,
									final int position, final long id) {
				// After the jump, the new position is compared with the controller's current
				// model. If the page is the same, disableViewer is called only when the menu is
				// shown; otherwise the new position is stored as the pending model.
				if (mNavAdapter.getIndexNumber() != null) {
					// The click position maps to the page numbers added in order by the loop
					// above.
					final int pageNumber = (Integer) mNavAdapter.getIndexNumber().get(position);
					mViewerController.setCurrentPage(pageNumber, true);
					BookmarkModel model = getBaseController().bookmarkNavigator.getCurrentPos();

					if (getBaseController().currentModel.getPageNo() == model.getPageNo()) {
						if (getBaseController().menuShown) {
							getBaseController().disableViewer();
						}
					} else {
						getBaseController().setPendingModel(model);
					}
				}
				// The dialog is cancelled even when the adapter has no index list.
				mNavDialog.cancel();
			}
		});
		final View btnOk = mNavDialog.findViewById(R.id.index_yes);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseController().disableViewer();

				mNavDialog.cancel();
			}
		});

		// バックキーをトラップ
		mNavDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the back key's down event is consumed. All other events return false and go
				// to the dialog's default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getBaseController().disableViewer();
						mNavDialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		mNavDialog.show();

		return true;
	}

	/**
	 * getContentsMax pairs getPageCount with the false flag, while the bookmark code pairs
	 * getSinglePageCount with the true flag. Callers here always match the flag to the count they
	 * use.
	 */
	public interface EpubViewerController {

		/*
		 * 現在のページ情報
		 */
		int getCurrentPage(boolean isBookmarkPosition);

		/*
		 * ページ方向の取得
		 */
		Orientation getDirection();

		/*
		 * 目次情報の取得
		 */
		List<EpubFile.NavPoint> getNavMap();

		/*
		 * ページ番号取得
		 * @param item
		 */
		int getPageAbstractIndex(Item item);

		/*
		 * Spread前の総ページ取得
		 */
		int getSinglePageCount();

		/*
		 * Spread後の総ページ数取得
		 */
		int getPageCount();

		/*
		 * Spread後のページに変換
		 */
		int getSpreadIndexFromSingleIndex(int targetPageNo);

		/*
		 * 次ページに移動
		 */
		void goNextPage();

		/*
		 * 前ページに移動
		 */
		void goPrevPage();

		/*
		 * ページ移動
		 * @param page				移動先ページ
		 * @param isBookmarkPosition 移動元ページ保存フラグ
		 */
		void setCurrentPage(int page, boolean isBookmarkPosition);
	}

}
