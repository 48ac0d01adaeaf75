/*
 * Stores up to ten recently read volumes as numbered triplets title_id_N, vol_no_N and
 * read_time_N, with position 1 the most recent. PreferenceSource chooses which of two preference
 * stores holds them. The same store also holds delete_flg and update_flg, which is why entry
 * counts come from the key total divided by three. addRecent moves or inserts an entry at the
 * front and rewrites the numbered keys, while getHistory and serialize read the triplets back in
 * position order.
 */
package app.prefs;

import app.display.Logger2;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import java.util.ArrayList;
import java.util.Map;

/**
 * 過去に閲覧した巻の履歴を管理します。
 */
public final class ReadingHistory {

  /**
   * インスタンス生成
   */
  public ReadingHistory() {
    init(PreferenceSource.LOCAL_PREFERENCE);
  }

  /**
   * インスタンス生成
   * 
   * @param source
   *          格納場所
   */
  public ReadingHistory(final PreferenceSource source) {
    init(source);
  }

  /**
   * 履歴の件数
   */
  public int count = 0;

  /**
   * 更新フラグを保存します。
   * 
   * @param flg
   *          更新の有無
   */
  public void setUpdateFlag(final boolean flg) {
    // update_flg lives in the history store itself, adding one key to the total that init and
    // getHistory divide by three.
    PreferenceManager2.getInstance().putBoolean("update_flg", flg, preferenceKind);
    PreferenceManager2.getInstance().commitPreferences(preferenceKind);
  }

  /**
   * プリファレンスの種類
   */
  public PreferenceKey preferenceKind;

  /**
   * 格納場所を設定し、履歴の件数を読み込みます。
   * 
   * @param source
   *          プリファレンスの格納場所
   */
  public void init(final PreferenceSource source) {

    // LAST_PREFERNCE selects the previous history's store; any other source, including null,
    // selects the current one.
    if (source == PreferenceSource.LAST_PREFERNCE) {
      preferenceKind = PreferenceKey.RECENTLY_LAST_PREFERENCE;
    } else {
      preferenceKind = PreferenceKey.RECENTLY_PREFERENCE;
    }
    // A key total that three does not divide is taken to include one flag key, which is subtracted
    // first. For example, four entries plus delete_flg make 13 keys, and (13 - 1) / 3 = 4. Integer
    // division also absorbs a second flag: 14 keys still give 4.
    if (PreferenceManager2.getInstance().getAll2(preferenceKind).size() % 3 == 0) {
      count = PreferenceManager2.getInstance().getAll2(preferenceKind).size() / 3;
    } else {
      count = (PreferenceManager2.getInstance().getAll2(preferenceKind).size() - 1) / 3;
    }
  }

  /**
   * 履歴に項目を追加します。<br/>
   * 既に存在する項目はリストから外してから追加し、最新の項目がリストの先頭になります。
   *
   * @param titleId
   *          タイトル書籍のid
   * @param volNo
   *          タイトルのvolnumber
   * @param readTime
   *          閲覧時間
   */
  public void addRecent(final String titleId, final String volNo, final String readTime) {
    // An empty title id or volume number is rejected with an error log, and nothing is written.
    if (!"".equals(titleId) && !"".equals(volNo)) {
      // 読んだ時間がないときは現在時刻を入れる
      String time = "";
      // Without a read time, the current time in whole seconds since the epoch is stored as text.
      if (readTime == null) {
        long cnt = System.currentTimeMillis();
        time = Long.toString(cnt / 1000);
      } else {
        time = readTime;
      }

      // すでに追加されていたら、リストの先頭にあるか、何番目にあるかを調べる
      boolean contain = false;
      // Presence is checked over every readable entry, but the position search below looks only
      // within count.
      for (String[] str : getHistory()) {
        if (str[0].equals(titleId) && str[1].equals(volNo)) {
          contain = true;
        }
      }
  
      if (contain) {
        // 件数の範囲内で見つからない場合は0のまま
        int cnt = 0;
        ArrayList<String[]> histories = getHistory();
        for (int i = 0; i < count; i++) {
          String[] history = histories.get(i);
          if (history[0].equals(titleId) && history[1].equals(volNo)) {
            // Positions are 1-based to match the key suffixes.
            cnt = i + 1;
            break;
          }
        }
        // Only a match below the top is moved. A cnt of 0 or 1 takes the else branch, which
        // refreshes read_time_1 alone.
        if (cnt > 1) {
          // 当該項目を削除し、後ろにある項目を1つずつ前に詰める
          PreferenceManager2.getInstance().removePreference("title_id_" + cnt, preferenceKind);
          PreferenceManager2.getInstance().removePreference("vol_no_" + cnt, preferenceKind);
          PreferenceManager2.getInstance().removePreference("read_time_" + cnt, preferenceKind);
          count--;
          for (int i = cnt; i <= count; i++) {
            PreferenceManager2.getInstance().putString("title_id_" + i,
                                                        PreferenceManager2.getInstance()
                                                            .getString2("title_id_" + (i + 1), null,
                                                                        preferenceKind),
                                                        preferenceKind);
            PreferenceManager2.getInstance().putString("vol_no_" + i,
                                                        PreferenceManager2.getInstance()
                                                            .getString2("vol_no_" + (i + 1), null,
                                                                        preferenceKind),
                                                        preferenceKind);
            PreferenceManager2.getInstance().putString("read_time_" + i,
                                                        PreferenceManager2.getInstance().getString2(
                                                                                                     "read_time_"
                                                                                                         + (i
                                                                                                             + 1),
                                                                                                     null, preferenceKind),
                                                        preferenceKind);
            // 最後の項目は削除
            if (i == count) {
              PreferenceManager2.getInstance().removePreference("title_id_" + (i + 1),
                                                                 preferenceKind);
              PreferenceManager2.getInstance().removePreference("vol_no_" + (i + 1),
                                                                 preferenceKind);
              PreferenceManager2.getInstance().removePreference("read_time_" + (i + 1),
                                                                 preferenceKind);
            }
          }
          PreferenceManager2.getInstance().commitPreferences(preferenceKind);
        } else {
          // 先頭にある場合はread_timeだけ変更
          PreferenceManager2.getInstance().putString("read_time_1", time, preferenceKind);
          PreferenceManager2.getInstance().commitPreferences(preferenceKind);
          System.out.println("COUNT : " + count);
          // Returning here keeps the order unchanged, so the insert below never runs in this case.
          return;
        }
      }

      // 新しい項目を先頭にしたリストを作成（最大10件）
      int size = getHistory().size();
      // count becomes the number of readable entries after this add, so any gaps in the stored keys
      // are dropped here.
      count = Math.min(size + 1, 10);
      // At ten entries the oldest is dropped: newList keeps ten rows, and only stored entries 1 to
      // 9 are copied, each one position down.
      String[][] newList = null;
      if (size < 10) {
        newList = new String[size + 1][3];
      } else {
        newList = new String[size][3];
        size = size - 1;
      }

      // コンテンツを追加
      newList[0][0] = titleId;
      newList[0][1] = volNo;
      newList[0][2] = time;
      // Rows are filled from the numbered keys, not from the list getHistory returned, so row i
      // holds stored entry i.
      for (int i = 1; i <= size; i++) {
        newList[i][0] = PreferenceManager2.getInstance().getString2("title_id_" + i, null,
                                                                     preferenceKind);
        newList[i][1] = PreferenceManager2.getInstance().getString2("vol_no_" + i, null,
                                                                     preferenceKind);
        newList[i][2] = PreferenceManager2.getInstance().getString2("read_time_" + i, null,
                                                                     preferenceKind);
      }
      // 新しい項目を保存
      for (int i = 0; i < newList.length; i++) {
        // Every row i is written at position i + 1, so the new entry becomes title_id_1 and the
        // rest move down by one.
        PreferenceManager2.getInstance().putString("title_id_" + (i + 1), newList[i][0],
                                                    preferenceKind);
        PreferenceManager2.getInstance().putString("vol_no_" + (i + 1), newList[i][1],
                                                    preferenceKind);
        PreferenceManager2.getInstance().putString("read_time_" + (i + 1), newList[i][2],
                                                    preferenceKind);
      }
      PreferenceManager2.getInstance().commitPreferences(preferenceKind);
    } else {
      Logger2.error();
    }
  }

  /**
   * 履歴をすべて消去し、削除済みフラグを立てます。
   */
  public void markDeleted() {
    // Clearing also removes update_flg, which leaves delete_flg as the only key. From that one
    // key, init counts zero entries, since (1 - 1) / 3 = 0.
    PreferenceManager2.getInstance().clearPreferences(preferenceKind);
    PreferenceManager2.getInstance().putBoolean("delete_flg", true, preferenceKind);
    PreferenceManager2.getInstance().commitPreferences(preferenceKind);
    count = 0;
  }

  /**
   * 削除済みフラグをクリアします。
   */
  public void clearDeleteFlag() {
    // Entries stay as they are; only the flag changes.
    PreferenceManager2.getInstance().putBoolean("delete_flg", false, preferenceKind);
    PreferenceManager2.getInstance().commitPreferences(preferenceKind);
  }

  /**
   * プリファレンスから履歴リストを取得します。
   * 
   * @return 履歴リスト
   */
  public ArrayList<String[]> getHistory() {

    ArrayList<String[]> recentList = new ArrayList<String[]>();
    // 履歴を取得する
    Map<String, Object> recently = PreferenceManager2.getInstance().getAll2(preferenceKind);
    // delete_flg is removed from the key total; update_flg still counts, but integer division
    // discards it.
    recently.remove("delete_flg");
    for (int i = 1; i <= recently.size() / 3; i++) {
      // A position missing any of its three keys is logged and skipped. Later positions are still
      // appended in order, so the list has no gap.
      if (recently.get("title_id_" + i) != null && recently.get("vol_no_" + i) != null
          && recently.get("read_time_" + i) != null) {
        String title = recently.get("title_id_" + i).toString();
        String vol = recently.get("vol_no_" + i).toString();
        String hidatime = recently.get("read_time_" + i).toString();
        String[] strs = new String[] { title, vol, hidatime };
        recentList.add(strs);
      } else {
        Logger2.error();
      }
    }
    return recentList;
  }

  /**
   * 履歴文字列の取得
   * <p>
   * 閲覧履歴のtitleidとvolnoを連結した文字列を生成します
   * 
   * @return 履歴の文字列
   */
  public String serialize() {
    StringBuilder recentIdVol = new StringBuilder();
    // 履歴を取得する
    Map<String, Object> recently = PreferenceManager2.getInstance().getAll2(preferenceKind);
    recently.remove("delete_flg");
    // Title ids and volume numbers are joined in position order with no separator, and read times
    // are left out. For example, ("100","2") and ("205","1") give "10022051".
    for (int i = 1; i <= recently.size() / 3; i++) {
      if (recently.get("title_id_" + i) != null && recently.get("vol_no_" + i) != null
          && recently.get("read_time_" + i) != null) {
        String title = recently.get("title_id_" + i).toString();
        String vol = recently.get("vol_no_" + i).toString();

        recentIdVol.append(title);
        recentIdVol.append(vol);
      } else {
        Logger2.error();
      }
    }
    return recentIdVol.toString();
  }
}
