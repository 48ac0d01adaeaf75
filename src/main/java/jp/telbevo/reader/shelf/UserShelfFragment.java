/*
 * Shelf fragment for a user-created shelf, identified by the name and ID given at construction.
 * Its empty view carries a plus image whose touch opens the search screen in edit mode for this
 * shelf. A click flag blocks repeated taps and is reset whenever the empty view is rebuilt or the
 * fragment is shown again after a back press. It supplies user-shelf list and thumbnail adapters
 * to the superclass.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * ユーザー独自の本棚.
 *
 */
public class UserShelfFragment extends DefaultShelfFragment {

    /** 棚名. */
    private String mShelfName;

    /** 棚ID. */
    private int mShelfId;

    /** 連打防止. */
    private boolean isClicked = false;

    /**
     * コンストラクタ.
     * @param shelfName 棚名
     * @param shelfId 棚ID
     * @param pagerAdapterIdx ページアダプタインデックス
     * @param activity BSFragmentActivity
     */
    public UserShelfFragment(final String shelfName, final int shelfId
        , final int pagerAdapterIdx, final BSFragmentActivity activity) {
        super(pagerAdapterIdx, activity);
        mShelfName = shelfName;
        mShelfId = shelfId;
        // The ID is also stored in the inherited mCurrentShelfId, alongside mShelfId, which
        // getMyShelfID returns.
        mCurrentShelfId = shelfId;
    }

    /**
     * 連打防止用/取り出し.
     * @param fragment フラグメント
     * @return 有無
     */
    public static boolean isClicked(final UserShelfFragment fragment) {
        return fragment.isClicked;
    }

    /**
     * 連打防止用/セット.
     * @param fragment フラグメント
     */
    public static void setClicked(final UserShelfFragment fragment) {
        // This only ever sets the flag to true; it is cleared inside the fragment, in
        // createEmptyView and onActiveForBackPressed.
        fragment.isClicked = true;
    }

    /*
     * 空表示用のViewを生成する.
     */
    @Override
    public View createEmptyView() {
        final View view = mActivity.getLayoutInflater()
                .inflate(R.layout.my_empty_mode, null);
        TextView textView = (TextView)view.findViewById(R.id.empty_sub);
        textView.setText(R.string.no_searched_title_main);
        textView = (TextView)view.findViewById(R.id.empty_main);
        textView.setText(R.string.no_searched_title_sub);
        // Each rebuilt empty view gets a new listener bound to this fragment instance, so it reads
        // and sets this fragment's click flag.
        onTouchListener listener = new onTouchListener();
        ImageView goToSearchButton;
        goToSearchButton = (ImageView) view.findViewById(R.id.empty_plus);
        goToSearchButton.setOnTouchListener(listener);
        ShelfUtil.setShelfBackground(mActivity, view);

        // 連打防止用フラグを初期化
        isClicked = false;
        return view;
    }

    public class onTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Navigation happens only on ACTION_UP while the flag is clear. The flag is set before
            // navigating, so a second up event before the search screen appears is ignored.
            // Returning true consumes every touch event, including down and move.
            if (!UserShelfFragment.isClicked(UserShelfFragment.this)
                    && event.getAction() == MotionEvent.ACTION_UP) {
                UserShelfFragment.setClicked(UserShelfFragment.this);
                mActivity.goToSearchFragmentForEditMode
                (getCurShelfID(), mMyPagerAdapterIdx);
            }
            return true;
        }
    }


    /*
     * ユーザーの棚IDを返す.
     * @see jp.telbevo.reader.shelf.DefaultShelfFragment#getMyShelfID()
     */
    @Override
    public int getMyShelfID() {
        return mShelfId;
    }


    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(
            Context context, int textViewResId, ArrayList<BookTitleModelSmall> books,
            AbstractBSBaseFragment parent) {
        return new UserShelfListViewAdapter
                (context, textViewResId, books, parent);
    }

    /*
     * ユーザーの棚名を返す.
     */
    @Override
    public String getShelfName() {
        return mShelfName;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(
            Context context, int textViewResourceId, ArrayList<BookTitleModelSmall> books,
            AbstractBSBaseFragment parent) {
        return new UserShelfThumbnailViewAdapter(context, textViewResourceId, books, parent);
    }

    /** 戻る操作で再表示された時の処理.
         */
    @Override
    public void onActiveForBackPressed() {
        // 連打防止用フラグをリセット
        isClicked = false;

        // The flag is cleared before the superclass handling, so the search button responds again
        // once the fragment is redisplayed by a back press.
        super.onActiveForBackPressed();
    }

}
