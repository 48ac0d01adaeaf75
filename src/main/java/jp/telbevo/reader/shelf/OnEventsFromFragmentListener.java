/*
 * Lets fragments report back-navigation and list changes to their host, tagged with the screen
 * they come from.
 */
package jp.telbevo.reader.shelf;

import android.os.Bundle;

import java.util.List;

/**
 * Fragmentからのイベントを処理するリスナ
 */
public interface OnEventsFromFragmentListener {

    /**
     * Boolean key; RecentBookListFragment sets it to true when its list is empty on back.
     */
    public static final String PARM_IS_REFRESH = "is_refresh";

    // イベント種別
    public enum ONEVENTS_FROM {
        EDIT_HOME, RECENT_LIST
    }

    public void onBackToFragment(ONEVENTS_FROM ev, Bundle data);

    public void onChangeList(ONEVENTS_FROM from, List<?> list);
}
