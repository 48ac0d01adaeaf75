/*
 * Keeps one process-wide guidance manager and the preference work around the first-guidance
 * target. getInstance creates it lazily under a lock and seeds waitToHomeSync from the
 * FIRST_GUIDANCE_PREFERNCE store, and setWaitToHomeSync writes the flag back to that store.
 * applyGuidanceTarget looks up a history entry and, if it can still be read, records its shelf,
 * title and volume on FirstGuidanceState and in preferences. checkGuidanceVersion reruns that
 * lookup only when the saved version is below 1003, the stored title or volume is empty and the
 * account is correct.
 */
package app.guidance;

import app.display.DateFormatType;
import app.display.Logger2;
import app.display.StringUtil;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.FirstGuidanceState;
import app.prefs.GuidanceKind;
import app.startup.ActivationCallback;
import app.storage.PreferenceManager2;
import app.storage.BookApi;
import app.storage.BookDatabase;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;

import app.error.ApiException;

import app.helper.PreferenceEditor;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.HistoryModel;
import jp.telbevo.reader.shelf.ShelfInfo;

import java.io.IOException;
import java.util.ResourceBundle;

public final class GuidanceManager {

	private static final ResourceBundle s_lang = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

	public ActivationCallback guidanceState = null;
	public boolean pending = false;
	/* ホーム同期待ちフラグ（設定にも保存される） */
	public boolean waitToHomeSync = false;

	public static GuidanceManager instance = null;
	/**
	 * Synchronized so two threads cannot both see null and build separate instances; the stored
	 * flag is read only on first creation, so later changes reach this object only through
	 * setWaitToHomeSync.
	 */
	public static synchronized GuidanceManager getInstance() {
		if (instance == null) {
			GuidanceManager manager = new GuidanceManager();
			manager.guidanceState = null;
			manager.pending = false;
			manager.waitToHomeSync = false;
			/* 保存されているホーム同期待ちフラグを読み込む */
			FirstGuidanceState.getInstance();
			PreferenceManager2 preferenceManager = null;
			preferenceManager = PreferenceManager2.getInstance();
			// Defaults to false when nothing has been stored under this key.
			manager.waitToHomeSync = preferenceManager.getBoolean2("wait_to_home_sync", false, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
			instance = manager;
		}
		return instance;
	}

	/* 閲覧履歴の作品が閲覧期限なし、または期限内であればファーストガイダンス対象として保存する */
	/* 返る値は対象を設定したかどうか */
	public static boolean applyGuidanceTarget() {
		boolean ret = false;
		try {
			ReaderModel readerModel = new ReaderModel();
			readerModel.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
			BookApi.getInstance();
			HistoryModel historyModel = BookApi.checkPurchased(readerModel);

			// A null history means no target is set, and false is returned.
			if (null != historyModel) {
				FirstGuidanceState firstGuidanceState = FirstGuidanceState.getInstance();
				// An empty expiration counts as having no time limit; otherwise the stored date is
				// compared in JST.
				if (StringUtil.isEmpty(historyModel.getRead_expiration()) ||
					BookDatabase.isDateNotPassed(historyModel.getRead_expiration(), DateFormatType.JST)) {
					/* 閲覧可能な作品 */
					firstGuidanceState.pendingState = ShelfInfo.getInstance().getDefaultShelfId();
					PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
					int shelfId = firstGuidanceState.pendingState;
					// Each value is committed right after it is written, so an exception partway
					// through leaves the earlier fields saved.
					preferenceManager.putInt("first_guidance_target_shelf", shelfId, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					PreferenceManager2.getInstance().commit(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					firstGuidanceState.stateText = historyModel.getTitleID();
					PreferenceManager2.getInstance().putString2("first_guidance_target_title", firstGuidanceState.stateText, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					PreferenceManager2.getInstance().commit(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					firstGuidanceState.stateLabel = historyModel.getVolumeNumber();
					PreferenceManager2.getInstance().putString2("first_guidance_target_volume", firstGuidanceState.stateLabel, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					PreferenceManager2.getInstance().commit(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
					FirstGuidanceState.copyRecommendToSample();
					ret = true;
				}
			}
		} catch (Exception exp) {
			Logger2.logException(exp);
		}
		return ret;
	}


/**
 * ガイダンスのバージョンが古く、対象作品情報が保存されていない場合は対象作品を再取得する
 */
	public static void checkGuidanceVersion() {
		int version = 0;
		FirstGuidanceState firstGuidanceState = FirstGuidanceState.getInstance();

		try {
			// If loading throws, the catch skips everything below, so nothing is fetched again.
			version = firstGuidanceState.loadGuidanceState(GuidanceKind.GUIDANCE);
			if (version < 1003) {
				PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
				// The assignments inside the condition load the stored title and volume into
				// FirstGuidanceState; because || short-circuits, the volume is loaded only when
				// the title is non-empty.
				if (StringUtil.isEmpty(firstGuidanceState.stateText = preferenceManager.getString2("first_guidance_target_title", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE))
						|| StringUtil.isEmpty(firstGuidanceState.stateLabel = PreferenceManager2.getInstance().getString2("first_guidance_target_volume", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE))) {
					/* 情報がない場合はロードさせる */
					AccountInfo accountInfo = AccountInfo.INSTANCE;
					accountInfo.load();
					// Only a correct account triggers the new lookup; any other status leaves the
					// fields as they were loaded.
					if (AccountStatus.CORRECT_ACCOUNT == accountInfo.getAccountStatus()) {
						applyGuidanceTarget();
					}
				}
			}
		} catch(Exception exp) {
			exp.toString();
			Logger2.logError();
		}

	}

/**
 * ホーム同期待ちフラグを設定し、設定にも保存する
 */
	public final void setWaitToHomeSync(boolean flag) {
		this.waitToHomeSync = flag;
		FirstGuidanceState.getInstance();
		PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "wait_to_home_sync", this.waitToHomeSync, PreferenceKey.FIRST_GUIDANCE_PREFERNCE, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
	}

}
