/*
 * Keeps at most one image-load task per page: adding a task for a page first stops and unregisters
 * any task already recorded for it, then submits the new task to the executor and records it in
 * the map. Stopping everything halts every recorded task, shuts the executor down and waits up to
 * ten seconds, then swaps in a fresh executor so later additions can still run.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * 各ページの画像読み込みを管理するクラスです。
 */
public class PageImageLoadManager {
	
	private Context mContext;
	private FxlPagerAdapter mAdapter;
	private ImageLoadThread.ImageLoadCompleteListener mCompleteListener;
	private OriginalThreadPoolExecutor mExecutor;
	/**
	 * Holds the latest task submitted for each page; entries are removed only by
	 * stopImageLoadThread or stopAllTasks, not when a task finishes.
	 */
	private Map<Page, ImageLoadThread> imageLoadThreadMap = new HashMap<Page, ImageLoadThread>();

	/**
	 * コンストラクタ
	 * @param context
	 * @param adapter
	 * @param listener
	 */
	public PageImageLoadManager(Context context, FxlPagerAdapter adapter,
			ImageLoadThread.ImageLoadCompleteListener listener) {
		mContext = context;
		mAdapter = adapter;
		mCompleteListener = listener;
		mExecutor = new OriginalThreadPoolExecutor();
	}
	
	/**
	 * 画像読み込みスレッドを追加します。
	 * @param page
	 * @param qualityType
	 */
	public void addImageLoadThread(Page page, Page.QualityType qualityType) {
		LogUtil.markCallStack("addIamgeLoadThread", 2);
		//既にスレッドが存在する場合、取り消し処理をかけます。
		stopImageLoadThread(page);
		ImageLoadThread task = new ImageLoadThread(mContext
				, mAdapter, page, mCompleteListener, qualityType);
		mExecutor.execute(task);
		imageLoadThreadMap.put(page, task);
	}
	
	/**
	 * 実行中のすべてのImageLoadThreadを中断し、Executorを終了させます。
	 */
	public void stopAllTasks() {
		LogUtil.mark();
		try {
			for (ImageLoadThread task : imageLoadThreadMap.values()) {
				task.halt();
			}
			mExecutor.shutdown();
			// If tasks are still running after ten seconds, or the wait is interrupted,
			// shutdownNow is called instead.
			if (!mExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
				mExecutor.shutdownNow();
			}
		} catch (InterruptedException e) {
			LogUtil.w("PageImageLoadManager", "shutdownNow!!");
			mExecutor.shutdownNow();
		}
		// The old executor has been shut down, so a new one is created for later
		// addImageLoadThread calls.
		mExecutor = new OriginalThreadPoolExecutor();
		imageLoadThreadMap.clear();
	}
		
	/**
	 * 実行中のImageLoadThreadを中断します。
	 * @param removePage 削除するページ
	 */
	public void stopImageLoadThread(Page removePage) {
		if (imageLoadThreadMap.get(removePage) != null) {
			// Taking the task out of the executor covers one that is still waiting, while halt
			// covers one that has already started.
			mExecutor.remove(imageLoadThreadMap.get(removePage));
			imageLoadThreadMap.get(removePage).halt();
			imageLoadThreadMap.remove(removePage);
		}
	}

}
