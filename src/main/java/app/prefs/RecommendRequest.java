/*
 * Saves and reads one recommended title id and volume number per RecommendType in the shelf
 * preference store. SAMPLE has its own pair of keys, and every other type, null included, shares
 * the OLD pair. Nothing here deletes the keys, so a saved pair stays until it is overwritten.
 * Reads return -1 when no value has been saved for that pair.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

/**
 * おすすめ本表示リクエスト情報.
 */
public final class RecommendRequest {

  /**
   * titleidを取得します。
   * 
   * @return titleid
   */
  public static int getRecommendTitleId(final RecommendType tp) {
	// -1 is both the starting value and the preference default, so it signals that no title id was
	// saved for this type.
	int ret = -1;

	if (tp == RecommendType.SAMPLE) {
        ret = PreferenceManager2.getInstance().getInt2(PREF_KEY_RQ_TITLEID_SAMPLE, ret,
                                                        PreferenceKey.SHELF_PREFERNCE);
    } else {
        ret =
            PreferenceManager2.getInstance().getInt2(PREF_KEY_RQ_TITLEID, ret,
                                                      PreferenceKey.SHELF_PREFERNCE);
    }
	return ret;
  }

  /**
   * volnoを取得します。
   * 
   * @return volno
   */
  public static int getRecommendVolNo(final RecommendType tp) {
    // Same fallback as the title id: -1 when no volume number has been stored.
    int ret = -1;

	if (tp == RecommendType.SAMPLE) {
        ret = PreferenceManager2.getInstance().getInt2(PREF_KEY_RQ_VOLNO_SAMPLE, ret,
                                                           PreferenceKey.SHELF_PREFERNCE);
	} else {
        ret =
        PreferenceManager2.getInstance().getInt2(PREF_KEY_RQ_VOLNO, ret,
                                                  PreferenceKey.SHELF_PREFERNCE);
	}

	return ret;
  }

  /**
   * おすすめ本情報を保存します。
   * 
   * @param tid titleid
   * @param vol volno
   */
  public static void saveRecommendDefault(final int tid, final int vol) {
	  // Always writes to the OLD pair of keys, the same pair that non-SAMPLE reads use.
	  saveRecommend(tid, vol, RecommendType.OLD);
  }

  /**
   * おすすめ本情報を保存します。
   * 
   * @param tid titleid
   * @param vol volno
   */
  public static void saveRecommend(final int tid, final int vol, RecommendType tp) {

	// The type only chooses the key pair. Both ints are put before the single commit below, so the
	// title id and volume number are persisted together.
	if(tp==RecommendType.SAMPLE) {
        PreferenceManager2.getInstance().putInt(PREF_KEY_RQ_TITLEID_SAMPLE,
                                                 tid, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt(PREF_KEY_RQ_VOLNO_SAMPLE,
                                                 vol, PreferenceKey.SHELF_PREFERNCE);
    } else {
	    PreferenceManager2.getInstance().putInt(PREF_KEY_RQ_TITLEID,
                                               tid, PreferenceKey.SHELF_PREFERNCE);
	    PreferenceManager2.getInstance().putInt(PREF_KEY_RQ_VOLNO,
                                               vol, PreferenceKey.SHELF_PREFERNCE);
	  }

    PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
  }

  /** おすすめ本リクエスト保存プレファレンスキー（titleid）. */
  private static final String PREF_KEY_RQ_TITLEID = "recommend_req_title_id";
  
  /** おすすめ本リクエスト保存プレファレンスキー（volno）. */
  private static final String PREF_KEY_RQ_VOLNO = "recommend_req_vol_no";

  /** おすすめ本リクエスト保存プレファレンスキー（サンプル、titleid）. */
  private static final String PREF_KEY_RQ_TITLEID_SAMPLE = "recommend_req_title_id_sample";
  
  /** おすすめ本リクエスト保存プレファレンスキー（サンプル、volno）. */
  private static final String PREF_KEY_RQ_VOLNO_SAMPLE = "recommend_req_vol_no_sample";
}
