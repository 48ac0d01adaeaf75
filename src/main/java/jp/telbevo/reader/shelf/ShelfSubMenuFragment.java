/*
 * Builds the shelf sub-menu screen. It picks a tablet or phone layout, fills two fixed promotional
 * rows, routes taps on the register, login and beginner-guide views to onClick, and fills a
 * six-row settings list whose taps open settings, help or web pages through the hosting activity.
 * List taps pass through a one-second throttle kept in mEndTime, which the inner listener reads
 * and writes through static helpers. The row positions handled in the click switch must match the
 * order in which setConfigList adds items. Going back detaches the list adapter and logs an
 * analytics event; the refresh, activation and synchronization callbacks are empty or return fixed
 * values.
 */
package jp.telbevo.reader.shelf;

import jp.telbevo.reader.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics.AnalyticsTracker;

import app.display.DeviceUtil;

import java.util.ArrayList;

public class ShelfSubMenuFragment extends BSFragment implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between accepted list taps; a tap at or within this many
     * milliseconds of the last accepted one is dropped.
     */
    private static final int ON_CLICK_IGNORE_TIME = 1000;
    /**
     * Row positions in the settings list; they must stay in step with the order of the
     * setConfigItem calls in setConfigList, because onItemClick switches on the tapped position.
     */
    private static final int SUB_MENU_LIST_SETTING = 0;
    private static final int SUB_MENU_LIST_HELP = 1;
    private static final int SUB_MENU_LIST_LICENSE_AGREEMENT = 2;
    private static final int SUB_MENU_LIST_PRIVACY_POLICY = 3;
    private static final int SUB_MENU_LIST_COOKIE_POLICY = 4;
    private static final int SUB_MENU_CONTACT = 5;

    /** 操作禁止有効タイミング記憶変数。<br> */
    private long mEndTime = 0;

    /**
     コンストラクタ
     @param index
     @param activity Activity
     */
    public ShelfSubMenuFragment(int index, BSFragmentActivity activity) {
        super(index, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.shelf_submenu_tablet;
        // Phones get the sumaho layout; tablets keep the tablet layout chosen above.
        if (!DeviceUtil.isTablet()) {
            layoutId = R.layout.shelf_submenu_sumaho;
        }
        return mActivity.getLayoutInflater().inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views here are looked up through mActivity rather than the passed view, so these ids
        // must resolve from the activity.
        setContentRowItem();
        mActivity.findViewById(R.id.button_register).setOnClickListener(this);
        mActivity.findViewById(R.id.button_login).setOnClickListener(this);
        mActivity.findViewById(R.id.submenu_content_beginner_guide_linear_layout).setOnClickListener(this);
        setConfigList();
    }

    /**
     * サブメニューコンテンツ部分の表示項目をセッティングする。<br>
     *
     */
    public void setContentRowItem(){
        // Both promotional rows sit inside submenu_content_linear_layout, and each row gets an
        // image, a title and a body text from fixed resources.
        ConstraintLayout constraintLayout = (ConstraintLayout)mActivity.findViewById(R.id.submenu_content_linear_layout);
        ImageView imageView = (ImageView)constraintLayout.findViewById(R.id.content_first_row_image);
        imageView.setImageResource(R.mipmap.welcome_favorite);
        TextView textView = (TextView)constraintLayout.findViewById(R.id.content_first_row_title);
        textView.setText(R.string.benefits);
        textView = (TextView)constraintLayout.findViewById(R.id.content_first_row_text);
        textView.setText(R.string.support_favorite_book);

        imageView = (ImageView)constraintLayout.findViewById(R.id.content_second_row_image);
        imageView.setImageResource(R.mipmap.welcome_cloud);
        textView = (TextView)constraintLayout.findViewById(R.id.content_second_row_title);
        textView.setText(R.string.read_anytime_and_anywhere);
        textView = (TextView)constraintLayout.findViewById(R.id.content_second_row_text);
        textView.setText(R.string.support_cloud);

    }

    /**
     * 設定項目を動的に登録する。<br>
     * @param items 設定項目リスト。<br>
     * @param id 設定項目のラベル番号。<br>
     * @param availableArrow 矢印を表示するか否か。<br>
     *
     */
    private void setConfigItem(ArrayList<ShelfSubMenuConfigListItem> items, int id, boolean availableArrow){
        // Items are appended, so the order of calls sets each row's position as seen by
        // onItemClick.
        items.add(new ShelfSubMenuConfigListItem(id, availableArrow));
    }

    /**
     * 設定項目を設定する。<br>
     *
     * <pre>
     *
     * 設定項目：
     * １．設定画面（矢印付き）
     * ２．ヘルプ（矢印付き）
     * ３．ライセンス（矢印付き）
     * ４．プライバシーポリシー（矢印付き）
     * ５．クッキーポリシー（矢印付き）
     * ６．お問い合わせ（矢印付き）
     *
     * </pre>
     *
     */
    private void setConfigList(){
        ListView configListView = (ListView)mActivity.findViewById(R.id.submenu_config_list);
        ArrayList<ShelfSubMenuConfigListItem> items = new ArrayList<ShelfSubMenuConfigListItem>();
        // Every row shows the arrow; this add order gives positions 0 to 5, matching the
        // SUB_MENU_* constants.
        setConfigItem(items, R.string.config_item_0, true);
        setConfigItem(items, R.string.help, true);
        setConfigItem(items, R.string.license, true);
        setConfigItem(items, R.string.privacy_policy, true);
        setConfigItem(items, R.string.cookie_policy, true);
        setConfigItem(items, R.string.contact_us, true);

        // The adapter resolves each row's label string through this application context.
        ShelfSubMenuContentAdapter adapter = new ShelfSubMenuContentAdapter(getActivity().getApplicationContext(), items);
        configListView.setAdapter(adapter);
        configListView.setOnItemClickListener(new SubMenuConfigListClickListener());
    }

    @Override
    public boolean onBackPressed() {
        // Drops the list adapter, but only when the fragment view and the list can still be found,
        // before logging close_submenu.
        clearAdapter();
        AnalyticsTracker.getInstance().logEvent("close_submenu");
        return false;
    }

    @Override
    public boolean onPrepareSynchronization(int kind) {
        //同期処理は何もしない
        return true;
    }

    @Override
    public void onActive(int kind) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onMoveCancel() {
    }

    @Override
    public boolean isPager() {
        return false;
    }

    /**
     * 設定項目のリストのクリックイベントリスナー。<br>
     *
     */
    private class SubMenuConfigListClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long thisTime = System.currentTimeMillis();
            // Example: with the last accepted tap at 10,000 ms, a tap at 10,800 gives 800 <= 1000
            // and is dropped without updating mEndTime, so a tap at 11,100 gives 1,100 and is
            // accepted. A gap of exactly 1,000 ms is still dropped.
            if (thisTime - getEndTime(ShelfSubMenuFragment.this) <= ON_CLICK_IGNORE_TIME) return; //操作禁止有効タイミングチェック
            setEndTime(ShelfSubMenuFragment.this, thisTime);  //操作禁止有効タイミング更新

            // Positions outside 0 to 5 match no case, so such a tap only updates the throttle
            // time.
            switch (position) {
                case SUB_MENU_LIST_SETTING: {
                    mActivity.showSettingView();
                    break;
                }
                case SUB_MENU_LIST_HELP:{
                    mActivity.openHelp();
                    break;
                }
                case SUB_MENU_LIST_LICENSE_AGREEMENT:{
                    mActivity.showWebHelp(BSFragmentActivity.WEB_HELP.WEB_HELP_LICENSE);
                    break;
                }
                case SUB_MENU_LIST_PRIVACY_POLICY:{
                    mActivity.showWebHelp(BSFragmentActivity.WEB_HELP.WEB_HELP_PRIVACY_POLICY);
                    break;
                }
                case SUB_MENU_LIST_COOKIE_POLICY:{
                    mActivity.showWebHelp(BSFragmentActivity.WEB_HELP.WEB_HELP_COOKIE_POLICY);
                    break;
                }
                case SUB_MENU_CONTACT:{
                    mActivity.showWebHelp(BSFragmentActivity.WEB_HELP.WEB_HELP_CONTACT);
                    break;
                }
            }
        }

    }

    /**
     * クリックイベントを処理する。<br>
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                onClickRegisterButton();
                break;
            case R.id.button_login:
                // Login logs view_login before starting the account settings activity.
                AnalyticsTracker.getInstance().logEvent("view_login");
                mActivity.startActivitySettingAccount();
                break;
            case R.id.submenu_content_beginner_guide_linear_layout:
                // Sets the analytics current screen before logging tap_beginner_guide and opening
                // the guide; control then reaches default, which only breaks.
                AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "submenu", "ShelfSubMenuFragment");
                AnalyticsTracker.getInstance().logEvent("tap_beginner_guide");
                mActivity.goToBeginnerGuide();
            default:
                break;
        }
    }

    /**
     * 新規登録ボタンクリックの処理を行う。<br>
     *
     */
    public void onClickRegisterButton() {
        // Called from onClick for button_register; it starts the registration activity first and
        // then logs view_sign_up.
        mActivity.startActivityRegisterAccount();
        AnalyticsTracker.getInstance().logEvent("view_sign_up");
    }

    /**
     * リストアイテムを解除する。<br>
     *
     */
    private void clearAdapter() {
        View submenuLinearLayout = getView();
        // getView() returns null when the fragment has no view, and in that case nothing is
        // cleared.
        if (submenuLinearLayout != null) {
            ListView configListView = (ListView) submenuLinearLayout.findViewById(R.id.submenu_config_list);
            if (configListView != null) configListView.setAdapter(null);
        }
    }

    /**
     * These static accessors let the inner click listener read and write mEndTime on the given
     * fragment instance.
     */
    private static long getEndTime(ShelfSubMenuFragment fragment) {
        return fragment.mEndTime;
    }

    private static void setEndTime(ShelfSubMenuFragment fragment, long endTime) {
        fragment.mEndTime = endTime;
    }
}
