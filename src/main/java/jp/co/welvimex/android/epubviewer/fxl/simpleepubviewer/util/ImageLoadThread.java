/*
 * Loads one page's bitmap at a requested quality, meant to run on a worker thread. The image is
 * either a single center image or a left/right spread pair, read through streams from the pager
 * adapter. run checks for a halt or a missing page or holder before and after each slow step. It
 * may measure the image size first, then asks the page's bitmap holder to replace its bitmap, with
 * a three-step retry ladder when decoding fails. On success it notifies the page and then the
 * listener. On failure it sends context to Crashlytics and posts an error dialog through a Handler
 * made in the constructor.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import app.display.AppLogger;
import app.display.DeviceUtil;
import app.error.DataException;
import app.prefs.DownloadSettings;
import app.prefs.OwnerType;
import app.storage.PreferenceManager2;
import app.storage.CommonEnvironmentViewer;
import app.storage.PreferenceKey;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.main.MainApplication;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class ImageLoadThread implements Runnable {
	private static final String LOG_TAG = ImageLoadThread.class.getSimpleName();

	public static final String BITMAP_LOG_TAG = "ImageManage";
	private Activity mActivity;
	private Handler mHandler;
	private Page mPage;
	private Page.QualityType mLoadType;
	private ImageLoadCompleteListener completeListener;
	private FxlPagerAdapter mAdapter;
	/**
	 * Set only by halt and read by shouldAbort; once true it is never cleared, so a halted
	 * instance stops at every later check.
	 */
	private boolean isHalt = false;

	/**
	 * False for a null stream or when markSupported itself throws; the value is used only as
	 * diagnostic data for Crashlytics.
	 */
	private boolean isMarkSupported(InputStream inputStream) {
		if (inputStream == null)
			return false;

		try {
			return inputStream.markSupported();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The left stream decides whenever it exists, and the right stream is consulted only when the
	 * left is null, so a mixed pair reports the left side's support.
	 */
	private boolean isMarkSupported(InputStream leftIs, InputStream rightIs) {

		if (leftIs != null) {
			return isMarkSupported(leftIs);
		} else if (rightIs != null) {
			return isMarkSupported(rightIs);
		}

		return false;
	}

	/**
	 * The context is cast to Activity, so passing any other Context fails here. The no-argument
	 * Handler binds to the Looper of the constructing thread, and postShowDialog later runs on
	 * that thread.
	 */
	public ImageLoadThread(Context context, FxlPagerAdapter adapter, Page page,
			ImageLoadCompleteListener listener, Page.QualityType loadType) {
		super();
		mActivity = (Activity) context;
		mHandler = new Handler();
		mPage = page;
		completeListener = listener;
		mAdapter = adapter;
		mLoadType = loadType;
	}

	/**
	 * Attaches diagnostic custom keys before recording the exception. All key gathering sits in
	 * one try with an empty catch, so a failure while collecting context skips only the remaining
	 * keys. The exception itself is still recorded below.
	 */
	private void crashlyticsLogException(int postDialogCode, Exception exception) {
		try {
			FirebaseCrashlytics.getInstance().setCustomKey("code", postDialogCode);

			Context context;
			// Prefers the viewer environment's context and falls back to the application context
			// when that environment is not initialized.
			if (CommonEnvironmentViewer.initialized) {
				context = CommonEnvironmentViewer.appContext;
			} else {
				AppLogger.warn("getCurrentContext : CommonEnvironmentViewer is not initialized");
				context = MainApplication.appContext;
			}

			if (context != null) {
				FirebaseCrashlytics.getInstance().setCustomKey("online",
						DeviceUtil.isOnline(context));

				FirebaseCrashlytics.getInstance().setCustomKey("net",
						DeviceUtil.getNetworkType(context));
			}

			if (this.mActivity instanceof ViewerBaseActivity) {
				ViewerBook currentContents = ((ViewerBaseActivity) this.mActivity)
						.getViewerContents();
				if (currentContents != null) {
					String titleId = currentContents.getTitleID();
					String volNo = currentContents.getVolNo();
					ShelfCategory shelfCategory = currentContents.shelfCategory;
					// A book counts as a sample when its shelf category is either STORE_SAMPLE or
					// RECOMMEND.
					boolean isSample = shelfCategory == ShelfCategory.STORE_SAMPLE
							|| shelfCategory == ShelfCategory.RECOMMEND;

					FirebaseCrashlytics.getInstance().setCustomKey("title_id", titleId);
					FirebaseCrashlytics.getInstance().setCustomKey("vol_no", volNo);
					FirebaseCrashlytics.getInstance().setCustomKey("sample", isSample);
					FirebaseCrashlytics.getInstance().setCustomKey("filename",
							currentContents.contentPath);
				}

				// The in-memory owner and userAgent are captured before loadOwner reloads the
				// shared settings. The report can then show the in-memory values next to the
				// stored ones. loadOwner changes the singleton as a side effect.
				DownloadSettings settings = DownloadSettings.instance;
				OwnerType memory_loc = settings.owner;
				String memory_path = settings.userAgent;
				settings.loadOwner(mActivity);
				OwnerType preference_loc = settings.owner;
				String defVal = mActivity.getString(2131821608);
				String preference_path = PreferenceManager2.getInstance().getString2(
						defVal, settings.userAgent, PreferenceKey.SHELF_PREFERNCE);
				String memoryString = "memory(saveLoc=" + memory_loc + ",savePath=" + memory_path
						+ ")";
				String preferenceString = ",preference(saveLoc=" + preference_loc + ",savePath="
						+ preference_path + ")";
				FirebaseCrashlytics.getInstance().setCustomKey("saveloc",
						memoryString + preferenceString);
			}
			FirebaseCrashlytics.getInstance().setCustomKey("exception", exception.getMessage());
			StringBuilder builder = new StringBuilder();
			if (mPage != null) {
				builder.append("isSpread=" + mPage.isSpread() + ",");
				builder.append("isZoomed=" + mPage.isZoomed() + ",");
				builder.append("scale=" + mPage.getScale() + ",");
				builder.append("leftScale=" + mPage.getLeftScale() + ",");
				builder.append("rightScale=" + mPage.getRightScale() + ",");
				builder.append("position=(" + mPage.getPosition().x + "," + mPage.getPosition().y
						+ "),");
				builder.append("pageHeight=" + mPage.getPageHeight() + ",");
				builder.append("pageWidth=" + mPage.getPageWidth() + ",");
				builder.append("contentMode=" + mPage.getmContentMode().toString() + ",");
			} else {
				builder.append("Page is null");
			}
			FirebaseCrashlytics.getInstance().setCustomKey("pageinfo", builder.toString());
			FirebaseCrashlytics.getInstance()
					.setCustomKey(
							"pagecenter",
							(mPage.getCenterFilePath() == null) ? "null" : mPage.getCenterFilePath().filepath);
			FirebaseCrashlytics.getInstance()
					.setCustomKey(
							"pageleft",
							(mPage.getLeftFilePath() == null) ? "null" : mPage.getLeftFilePath().filepath);
			FirebaseCrashlytics.getInstance().setCustomKey(
					"pageright",
					(mPage.getRightFilePath() == null) ? "null" : mPage.getRightFilePath().filepath);
			builder = new StringBuilder();
			if (mPage != null) {
				PageBitmapHolder holder = mPage.getPageBitmapHolder();
				if (holder != null)
					builder.append(holder.getBitmapInfo());
			}
			FirebaseCrashlytics.getInstance().setCustomKey("bitmap", builder.toString());
		} catch (Exception e) {
			// nothing
		}

		// Kept outside the try, so the exception is recorded even when gathering the keys above
		// failed.
		FirebaseCrashlytics.getInstance().recordException(exception);
	}

	/**
	 * Each of these three getters returns null when the page has no path for that slot. Otherwise
	 * it asks the adapter again on every call, which is why each retry attempt calls them anew.
	 */
	private InputStream getCenterInputStream() {
		if (mPage.getCenterFilePath() != null) {
			return mAdapter.getInputStream(mPage.getCenterFilePath());
		}

		return null;
	}

	private InputStream getLeftInputStream() {
		if (mPage.getLeftFilePath() != null) {
			return mAdapter.getInputStream(mPage.getLeftFilePath());
		}

		return null;
	}

	private InputStream getRightInputStream() {
		if (mPage.getRightFilePath() != null) {
			return mAdapter.getInputStream(mPage.getRightFilePath());
		}

		return null;
	}

	/**
	 * showDialog runs on the Handler's thread, not the loading thread. The ids match the codes
	 * passed to crashlyticsLogException.
	 */
	private void postShowDialog(final int id) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mActivity.showDialog(id);
			}

		});
	}

	/**
	 * Rounds up to the next power of two and returns powers of two unchanged through the bit test.
	 * For example, 3 gives log2 ≈ 1.585, ceil 2, result 4; 5 gives 8; 4 stays 4. Zero or a
	 * negative value yields 0, because the logarithm is -Infinity or NaN.
	 */
	private int reSampleSize(int tmpSampleSize) {
		if (tmpSampleSize > 0 && (tmpSampleSize & (tmpSampleSize - 1)) == 0) {
			return tmpSampleSize;
		} else {

			double exponent = Math.log(tmpSampleSize) / Math.log(2);
			int sampleSize = (int) Math.pow(2, Math.ceil(exponent));

			return sampleSize;
		}
	}

	/**
	 * Tries up to three decodes of the center image. The first uses the holder's default sample
	 * size, the second uses that size plus one rounded up to a power of two (2 becomes 4), and the
	 * third uses 1. It returns a trace such as "LoadImageException retry inSample=2:NG
	 * inSample=4:OK". If all three fail, the last exception is rethrown.
	 */
	private String retryReplaceCenterBitmap(PageBitmapHolder.OnBeforeReplaceHandler handler) throws LoadImageException {
		StringBuilder builder = new StringBuilder("LoadImageException");
		try {
			InputStream inputStream = getCenterInputStream();

			// This number is only logged; the first attempt calls the overload without an explicit
			// sample size.
			int tempSample = mPage.getPageBitmapHolder().getInSampleSize();
			builder.append(" retry inSample=" + tempSample + ":");
			if (mLoadType == Page.QualityType.HIGH) {
				mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, handler);
			} else {
				mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream, handler);
			}
			builder.append("OK");
			return builder.toString();
		} catch (LoadImageException e) {
			builder.append("NG");

			try {
				InputStream inputStream = getCenterInputStream();

				int tempSample = mPage.getPageBitmapHolder().getInSampleSize() + 1;
				tempSample = reSampleSize(tempSample);
				builder.append(" inSample=" + tempSample + ":");
				if (mLoadType == Page.QualityType.HIGH) {
					mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, handler,
							tempSample);
				} else {
					mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream, handler,
							tempSample);
				}
				builder.append("OK");
				return builder.toString();
			} catch (LoadImageException e1) {
				builder.append("NG");

				try {
					InputStream inputStream = getCenterInputStream();

					int tempSample = 1;
					builder.append(" inSample=" + tempSample + ":");
					if (mLoadType == Page.QualityType.HIGH) {
						mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, handler,
								tempSample);
					} else {
						mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream, handler,
								tempSample);
					}

					builder.append("OK");
					return builder.toString();
				} catch (LoadImageException e2) {
					builder.append("NG");
					throw e2;
				}
			}
		}
	}

	/**
	 * Runs the same three-step ladder as retryReplaceCenterBitmap for a spread. Both streams are
	 * fetched again for every attempt, and either may be null.
	 */
	private String retryReplaceLRBitmap(PageBitmapHolder.OnBeforeReplaceHandler handler) throws LoadImageException {
		StringBuilder builder = new StringBuilder("LoadImageException");
		try {
			InputStream inputStream = getLeftInputStream();
			InputStream inputStream2 = getRightInputStream();

			int tempSample = mPage.getPageBitmapHolder().getInSampleSize();
			builder.append(" retry inSample=" + tempSample + ":");
			if (mLoadType == Page.QualityType.HIGH) {
				mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, inputStream2,
						handler);
			} else {
				mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream, inputStream2,
						handler);
			}
			builder.append("OK");
			return builder.toString();
		} catch (LoadImageException e) {
			builder.append("NG");

			try {
				InputStream inputStream = getLeftInputStream();
				InputStream inputStream2 = getRightInputStream();

				int tempSample = mPage.getPageBitmapHolder().getInSampleSize() + 1;
				tempSample = reSampleSize(tempSample);
				builder.append(" inSample=" + tempSample + ":");
				if (mLoadType == Page.QualityType.HIGH) {
					mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, inputStream2,
							handler, tempSample);
				} else {
					mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream, inputStream2,
							handler, tempSample);
				}
				builder.append("OK");
				return builder.toString();
			} catch (LoadImageException e1) {
				builder.append("NG");

				try {
					InputStream inputStream = getLeftInputStream();
					InputStream inputStream2 = getRightInputStream();

					int tempSample = 1;
					builder.append(" inSample=" + tempSample + ":");
					if (mLoadType == Page.QualityType.HIGH) {
						mPage.getPageBitmapHolder().replaceToOriginalSize(inputStream, inputStream2,
								handler, tempSample);
					} else {
						mPage.getPageBitmapHolder().replaceToDisplayFitSize(inputStream,
								inputStream2, handler, tempSample);
					}

					builder.append("OK");
					return builder.toString();
				} catch (LoadImageException e2) {
					builder.append("NG");
					throw e2;
				}
			}
		}
	}

	/**
	 * Only logs when the object is finalized; it releases nothing.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		LogUtil.d(LOG_TAG, "thread is finalize");
	}

	/**
	 * Does not interrupt the thread. run stops at its next shouldAbort check, and the replace
	 * handler starts returning false.
	 */
	public void halt() {
		isHalt = true;

		LogUtil.d(BITMAP_LOG_TAG, "thread halt call page=" + mPage + " quality=" + mLoadType);
		LogUtil.markCallStack(BITMAP_LOG_TAG, 3);
	}

	@Override
	public void run() {
		LogUtil.d(BITMAP_LOG_TAG, "ImageLoadThread run loadType=" + mLoadType + " page=" + mPage);

		if (shouldAbort()) {
			return;
		}

		// Captured before loading so the listener can tell whether the page already had a bitmap
		// when this load began.
		boolean isOldCashHit = mPage.hasBitmap(); // img hit か判定

		// The holder calls this just before swapping in a decoded bitmap. It declines when the
		// load was halted during decoding or the page already meets the quality.
		PageBitmapHolder.OnBeforeReplaceHandler handler = new PageBitmapHolder.OnBeforeReplaceHandler() {

			@Override
			public boolean onBeforeReplace() {
				if (shouldAbort()) {
					return false;
				}

				if (!mPage.canReplaceToQuality(mLoadType)) {
					LogUtil.i(BITMAP_LOG_TAG, "This page is already high quality. skip.");
					return false;
				}

				return true;
			}
		};

		boolean markSupported = false;
		// リトライ読み込みまで失敗したかどうか
		boolean isRetried = false;

		try {

			// Returns before any stream is opened when the page cannot move to the requested
			// quality.
			if (mPage.canReplaceToQuality(mLoadType) == false) {
				LogUtil.i(BITMAP_LOG_TAG, "This page is already high quality. skip.");
				return;
			}

			if (mPage.isSpread() == false) {
				InputStream centerInputStream = getCenterInputStream();

				// A missing stream goes straight to the outer catch without retries, so no "retry"
				// key is set.
				if (centerInputStream == null) {
					throw new LoadImageException("center input stream is null");
				}

				markSupported = isMarkSupported(centerInputStream);

				if (shouldAbort()) {
					return;
				}

				// Size detection reads the stream, so a fresh stream is fetched for the actual
				// decode.
				if (mPage.getPageBitmapHolder().needDetectBitmapSize()) {
					mPage.getPageBitmapHolder().detectBitmapSize(centerInputStream);
					centerInputStream = getCenterInputStream();
				}

				// Recomputed for the stream that will actually be decoded.
				markSupported = isMarkSupported(centerInputStream);

				if (shouldAbort()) {
					return;
				}

				try {
					if (mLoadType == Page.QualityType.HIGH) {
						mPage.getPageBitmapHolder().replaceToOriginalSize(centerInputStream,
								handler);
					} else {
						mPage.getPageBitmapHolder().replaceToDisplayFitSize(centerInputStream,
								handler);
					}
				} catch (LoadImageException e) {
					isRetried = true;
					String retry = retryReplaceCenterBitmap(handler);

					FirebaseCrashlytics.getInstance().setCustomKey("retry", retry);
					FirebaseCrashlytics.getInstance().setCustomKey("markSupported", markSupported);
					crashlyticsLogException(-11, e);
				}
			} else {
				InputStream leftInputStream = getLeftInputStream();
				InputStream rightInputStream = getRightInputStream();

				// Only a pair with both sides missing fails; a spread with one side missing
				// proceeds.
				if (leftInputStream == null && rightInputStream == null) {
					throw new LoadImageException("left and right input stream is null");
				}

				markSupported = isMarkSupported(leftInputStream, rightInputStream);

				if (shouldAbort()) {
					return;
				}

				if (mPage.getPageBitmapHolder().needDetectBitmapSize()) {
					mPage.getPageBitmapHolder().detectBitmapSize(leftInputStream, rightInputStream);
					leftInputStream = getLeftInputStream();
					rightInputStream = getRightInputStream();
				}

				markSupported = isMarkSupported(leftInputStream, rightInputStream);

				if (shouldAbort()) {
					return;
				}

				try {
					if (mLoadType == Page.QualityType.HIGH) {
						mPage.getPageBitmapHolder().replaceToOriginalSize(leftInputStream,
								rightInputStream, handler);
					} else {
						mPage.getPageBitmapHolder().replaceToDisplayFitSize(leftInputStream,
								rightInputStream, handler);
					}
				} catch (LoadImageException e) {
					isRetried = true;
					String retry = retryReplaceLRBitmap(handler);

					FirebaseCrashlytics.getInstance().setCustomKey("retry", retry);
					FirebaseCrashlytics.getInstance().setCustomKey("markSupported", markSupported);
					crashlyticsLogException(-11, e);
				}
			}

			// The last check, so a halted load neither marks the page changed nor notifies the
			// listener.
			if (shouldAbort()) {
				return;
			}

			mPage.onChangeBitmap();

			// Called directly from run, so the listener runs on the loading thread rather than the
			// UI thread.
			if (completeListener != null) {
				completeListener.onLoadComplete(mPage, isOldCashHit);
			}

		} catch (LoadImageException e) {
			LogUtil.e(LOG_TAG, "Failed to load image", e);

			if (isRetried) {
				FirebaseCrashlytics.getInstance().setCustomKey("retry",
						"LoadImageException retry is all NG");
			}
			FirebaseCrashlytics.getInstance().setCustomKey("markSupported", markSupported);

			crashlyticsLogException(-11, e);
			postShowDialog(-11);
		} catch (OutOfMemoryError e) {
			LogUtil.e(LOG_TAG, "out of memory in the read method of the bitmap", e);
			// The OutOfMemoryError is wrapped in a DataException because crashlyticsLogException
			// accepts only an Exception.
			crashlyticsLogException(-10, new DataException(
					e.getMessage(), 2));
			postShowDialog(-10);
		} catch (RuntimeException e) {
			LogUtil.e(LOG_TAG, "unexpected error", e);
			crashlyticsLogException(-512, e);
			postShowDialog(-512);
		}
	}

	/**
	 * True after halt, or while the page or its bitmap holder is missing. It is checked between
	 * steps in run and in the replace handler.
	 */
	public boolean shouldAbort() {
		return isHalt || (mPage == null) || (mPage.getPageBitmapHolder() == null);
	}

	/**
	 * Receives the page and whether it already had a bitmap before this load began.
	 */
	public interface ImageLoadCompleteListener {
		public void onLoadComplete(Page page, boolean isOldCashHit);
	}
}
