/*
 * Wires the search bar's edit field, clear button and keyboard actions so that keywords reach
 * SearchBarCallback.onExecute. A TextWatcher records whether the last edit only deleted characters
 * and, in the store tab, allows searching only when the field is blank; it runs a search when the
 * text differs from the committed keyword mSearchText. The editor-action listener searches on
 * confirm under looser rules and hides the keyboard. commitSearchText copies the trimmed field
 * into mSearchText, and rollbackSearchText writes it back into the field. getSearchKey turns a
 * keyword into whitespace-separated tokens with LIKE wildcards escaped.
 */
package jp.telbevo.reader.shelf.bar;

import app.analytics.AnalyticsTracker;
import app.display.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragment;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.SearchFragment;

/**
 * 検索バー制御
 */
public class SearchBarController 
{
    /**
     * エスケープ文字
     */
    private static final String REGEXP_SQL = "[%_\\\\]";
    /**
     * スペース文字
     */
    private final static String REGEXP_SPACE = "\\p{javaWhitespace}";

    private SearchBarCallback mCallback = null;
    private Activity mActivity = null;
    private EditText mSearchEditText = null;
    /**
     * Committed keyword, always stored trimmed; both listeners compare the field against it, and
     * it starts as the field's text at construction.
     */
    private String mSearchText = null;
    private ImageView mSearchClearButton = null;

    /**
     * Starts true; afterTextChanged overwrites it on every edit, so in the store tab it is true
     * only while the field is blank, and in other tabs it is true after any edit.
     */
    private boolean isSearchReady = true;
    /**
     * Recomputed for each edit by beforeTextChanged and onTextChanged; it is only ever true in the
     * store tab.
     */
    private boolean isDeleteKeyTap = false;
    /**
     * Set from outside this class; it is cleared when a text change triggers a search or when the
     * clear button is tapped outside the store tab.
     */
    public boolean isChangeSearchTab = false;

    /**
     * コンストラクタ
     */
    public SearchBarController(Activity activity, SearchBarCallback callback,
            Fragment fragment) {
        mActivity = activity;
        mCallback = callback;

        // requireView throws IllegalStateException if the fragment has no view yet, so this must
        // be built after the fragment's view exists.
        View view = fragment.requireView().findViewById(R.id.search_bar);
        FrameLayout searchFrame = null;
        searchFrame = (FrameLayout)view.findViewById(R.id.search);
        EditText searchEditText = null;
        searchEditText = (EditText)view.findViewById(R.id.search_edit);
        ImageView searchClearButton = null;
        searchClearButton = (ImageView)view.findViewById(R.id.clear_btn);

        // キーワード検索フレームのタッチイベントを消費する
        searchFrame.setOnTouchListener((v, event) -> true);

        mSearchEditText = searchEditText;
        mSearchText = mSearchEditText.getText().toString().trim();

        // 検索フィールドに入力監視を設定
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

                // 削除キー判定をリセット
                isDeleteKeyTap = false;
            }

            // count == 0 means nothing was inserted, so the edit was a pure deletion; for example,
            // a backspace on "abc" arrives as start 2, before 1, count 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // 文字が追加されずに変更された場合に「削除ボタンを押した」とする
                if (count == 0 && isActiveStoreTab()) {
                    isDeleteKeyTap = true;
                }
                else {
                    isDeleteKeyTap = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 書籍ストアのタブが選択されている場合、
                if (isActiveStoreTab()) {
                    // 検索切り替えボタンを有効／無効に
                    setSearchReady(s.toString().trim().isEmpty());
                }
                // 特に有効・無効の判別をする必要が無い場合、切り替えボタンを有効にする
                else {
                    setSearchReady(true);
                }

                // The untrimmed text is compared, so committed "ab" against field "ab " still
                // differs and searches with "ab". Trace in the store tab, committed "abc": a
                // backspace to "ab" leaves isSearchReady false, so no search runs; a backspace to
                // "" makes it true, and the empty text passes the deletion check, so onExecute("")
                // runs. In other tabs every change that differs from the committed text searches.
                if (mSearchText != null && !mSearchText.equals(s.toString())) {

                    // 検索可能かつ、削除キーで空以外の文字列になったわけでない場合
                    if (isSearchReady && !(isDeleteKeyTap && !s.toString().trim().isEmpty())) {

                        // 検索タブからタブ切り替えの場合で、
                        // 文字列の変化が有る場合を単独でリセット
                        if (isChangeSearchTab) {
                            isChangeSearchTab = false;
                        }

                        // 検索モードを実行
                        mCallback.onExecute(s.toString().trim());
                    }
                }
            }
        });

        // エディタアクション・フォーカスイベントの設定
        EditText searchEditWork = mSearchEditText;
        // IME actions usually arrive with a null event; for a hardware Enter both DOWN and UP
        // arrive, and only UP runs the body. The listener returns true for every call, so the
        // default action never runs.
        searchEditWork
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {

                        if (v != null
                                && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
                            // キーボードを収納
                            hideSoftKeyboard(v);
                            // 上方向へフォーカスを移動
                            v.requestFocus(View.FOCUS_UP);

                            // 書籍追加画面からの検索イベントを送信
                            if (mActivity instanceof BSFragmentActivity
                                    && ((BSFragmentActivity) mActivity).getCurFragment() instanceof SearchFragment) {
                                SearchFragment fragment = (SearchFragment) ((BSFragmentActivity) mActivity)
                                        .getCurFragment();
                                if(fragment != null && fragment.isAddBooksView()){
                                    // Counts an analytics event only when the current
                                    // SearchFragment reports its add-books view.
                                    AnalyticsTracker.getInstance().logEvent("search_add_book");
                                }
                            }

                            // The search runs if the text differs from the committed keyword, if
                            // the store tab is active even with identical text, or if
                            // isSearchReady holds; outside the store tab afterTextChanged leaves
                            // isSearchReady true after any edit.
                            String searchText = v.getText().toString().trim();
                            // 前回検索文字列と現在の文字列が異なる、ストアタブ選択中、
                            // または検索可能な場合に検索を実行する
                            if ((mSearchText != null && (!mSearchText
                                    .equals(searchText) || isActiveStoreTab())) || isSearchReady) {
                                // 検索実行
                                mCallback.onExecute(searchText);
                            }
                        }
                        return true;
                    }
                });
        // On gaining focus the caret moves to the end of the text; on losing focus the keyboard is
        // hidden.
        searchEditWork.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null) {
                    if (hasFocus) {
                        EditText ed = (EditText)v;
                        ed.setSelection(ed.getText().length());
                    }
                    else {
                        // キーボードを収納
                        hideSoftKeyboard(v);
                    }
                }
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // タブを切り替えたがそれ以降リセットしなかったケース
                if (isChangeSearchTab && !isActiveStoreTab()) {
                    // After a tab switch away from the store that did not reset the flag,
                    // searching is re-enabled so the clear below can proceed.
                    isChangeSearchTab = false;
                    setSearchReady(true);
                }

                // 検索不可かつストアタブ以外ではクリアしない
                if (!isSearchReady && !isActiveStoreTab()) {
                    // The tap is ignored only when searching is disabled and the store tab is not
                    // active.
                    return;
                }

                // Setting "" goes through the TextWatcher, which can run onExecute("") under the
                // rules there.
                mSearchEditText.setText("");
            }
        });
    }

    /**
     * 書籍ストアのタブが選択されているか否か
     */
    private boolean isActiveStoreTab() {

        // 書籍ストアのタブが選択されている場合、
        if (mActivity instanceof BSFragmentActivity) {
            // Returns false unless the activity is a BSFragmentActivity whose current fragment is
            // a SearchFragment showing the store tab.
            BSFragment fragment = ((BSFragmentActivity) mActivity).getCurFragment();
            if (fragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) fragment;
                return SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE == searchFragment
                        .getActiveTab();
            }
        }

        return false;
    }

    /**
     * Any value set here lasts only until the next edit, since afterTextChanged overwrites it.
     */
    public void setSearchReady(boolean ready) {
        isSearchReady = ready;
    }

    /**
     * 検索文字列のスペース区切りをとる場合キーとなる文字列を取得
     *
     * @return スペースで区切った文字列のリスト、対象が空の場合null
     */
    public ArrayList<String> getSearchKey(String target) {

        // Callers get null rather than an empty list when StringUtil.isEmpty rejects the input.
        if (StringUtil.isEmpty(target)) {
            return null;
        }

        StringBuffer sqlEscape = new StringBuffer();

        // sql文はエスケープする。
        char[] ctarget = target.toCharArray();
        for (int i = 0; i < ctarget.length; i++) {
            // sqlのエスケープ対策
            if (String.valueOf(ctarget[i]).matches(REGEXP_SQL)) {
                // Each %, _ or backslash is prefixed with one backslash, e.g. "50%_a" becomes
                // "50\%\_a", so a LIKE query treats them as literal characters.
                sqlEscape.append("\\");
            }
            sqlEscape.append(ctarget[i]);
        }

        // The split is on single whitespace characters, so "a_b  c" yields "a\_b", "", "c"; the
        // loop below drops the empty pieces, giving "a\_b" and "c".
        String[] searchTemp = sqlEscape.toString().split(REGEXP_SPACE);
        ArrayList<String> searchTemp2 = new ArrayList<String>();
        for (int i = 0; i < searchTemp.length; i++) {
            if (0 < searchTemp[i].length()) {
                searchTemp2.add(searchTemp[i]);
            }
        }

        // Input made only of whitespace gives an empty list unless StringUtil.isEmpty already
        // rejected it.
        return searchTemp2;
    }

    /**
     * 保存する（表示、検索の同期を取る）
     */
    public void commitSearchText() {
        if (mSearchEditText != null) {
            mSearchText = mSearchEditText.getText().toString().trim();
        }
    }

    /**
     * 直前のテキストに戻す
     */
    public void rollbackSearchText() {
        if (mSearchEditText != null) {
            // Because the field then equals mSearchText, the TextWatcher sets readiness but runs
            // no search.
            mSearchEditText.setText(mSearchText);
        }
    }

    /**
     * 検索文字列を取得
     *
     * @return searchText
     */
    public String getSearchText() {
        return mSearchText;
    }

    /**
     * キーワードの初期化
     */
    public void clearKeySearch() {
        // The TextWatcher handles this edit, and may search with "", before the empty text is
        // committed below.
        mSearchEditText.setText("");

        // 表示中の文字列を検索文字列として確定する
        commitSearchText();
    }

    /**
     * 文字列クリアボタンの有効化
     */
    public void setClearButtonEnabled(boolean enabled) {
        if (mSearchClearButton != null) {
            mSearchClearButton.setEnabled(enabled);
        }
    }

    /**
     * エディットテキストを取得
     */
    public EditText getSearchEditText() {

        return mSearchEditText;
    }

    /**
     * キーボードを隠す
     */
    public void hideSoftKeyboard(){
        // Public entry point that hides the keyboard attached to the search field.
        hideSoftKeyboard(mSearchEditText);
    }
    /**
     * キーボードを隠す
     */
    private void hideSoftKeyboard(View v) {
        if (v != null) {
            // Uses the search field's window token; flag 0 requests no special hide behaviour.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * コールバックインタフェース
     * 各種アクションが呼び出される
     */
    public interface SearchBarCallback {
        /**
         * Receives trimmed text, which may be empty after a clear or deletion.
         */
        void onExecute(String keyword);
    }

    /**
     * Touch handling of the keyword search frame: every touch on it is consumed.
     */
    public static boolean consumeTouch(View v, android.view.MotionEvent event) {
        // Has View.OnTouchListener's shape, so it can be used as a method reference there.
        return true;
    }
}
