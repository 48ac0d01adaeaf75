/*
 * Adapts a list of GroupViewContentsArrayElement items for a book shelf and wires each book cell's
 * touch, click and long-click handling back to the owning fragment, which it casts to
 * GroupViewFragmentBase for data and edit-mode operations. checkIconStatus derives two per-adapter
 * status fields from a BookTitleModel: the overlay icon and the top-left new marker. Because those
 * fields are shared across cells, checkIconStatus must run for a book before
 * registerOnTouchListener reads them for that same cell. Touch feedback tints the touched
 * thumbnail white on press and clears the tint on release, cancel, tap, scroll or fling, through
 * the shared mTouchedView field. notifyDataSetChanged is reposted through a Handler, so the base
 * refresh runs later on the thread that created the adapter.
 */
package jp.telbevo.reader.shelf;

import app.storage.DownloadManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.display.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * リスト表示に関わる処理を行う.
 *
 */
public class GroupViewFragmentBaseAdapter extends ArrayAdapter<GroupViewContentsArrayElement> implements
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /** サムネイルアイコン（左上）状態：表示無 */
    protected static final int THUMBNAIL_STATUS_ABOVE_NON = 0;
    /** サムネイルアイコン（左上）状態：NEW */
    protected static final int THUMBNAIL_STATUS_ABOVE_NEW = 1;
    /** サムネイルアイコン（左上）状態：NEW（定期） */
    protected static final int THUMBNAIL_STATUS_ABOVE_NEW_TEIKI = 2;
    /** サムネイルアイコン状態：表示無 */
    protected static final int THUMBNAIL_STATUS_OVER_NON = 0;
    /** サムネイルアイコン状態：クラウドアイコン */
    protected static final int THUMBNAIL_STATUS_OVER_CLOUD = 1;
    /** サムネイルアイコン状態：ストアアイコン */
    protected static final int THUMBNAIL_STATUS_OVER_STORE = 2;
    /** サムネイルアイコン状態：非対応表示 */
    protected static final int THUMBNAIL_STATUS_OVER_NOSUPORT = 3;

    /** タッチ「効果処理」用：遅延時間[ms] */
    protected static final int SECOND_STAGE_DELAY_TIME = 300;
    /** 共通クラス変数 */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /** サムネイル：白表示用の色 */
    protected int BOOK_THUMBNAIL_IMAGE_WHITE = 0;

    /**
     * Set to true by checkIconStatus when a book is downloading or resuming a download;
     * checkIconStatus itself never sets it back to false.
     */
    protected boolean mDownloadProgressBarDisp = false;

    /**
     * サムネイルアイコン（左上）制御ステータス.<br>
     * THUMBNAIL_STATUS_ABOVE_NON ...表示無<br>
     * THUMBNAIL_STATUS_ABOVE_NEW ...New<br>
     */
    protected int mThumbnailStatusAbove = THUMBNAIL_STATUS_ABOVE_NON;
    /**
     * サムネイルアイコン制御ステータス.<br>
     * THUMBNAIL_STATUS_OVER_NON ...表示無<br>
     * THUMBNAIL_STATUS_OVER_CLOUD ... クラウドアイコン<br>
     * THUMBNAIL_STATUS_OVER_STORE ... ストアアイコン<br>
     * THUMBNAIL_STATUS_OVER_NOSUPORT ... 非対応表示<br>
     */
    protected int mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_NON;

    /** インスタンス変数 */
    protected AbstractBSBaseFragment mParent;
    /**
     * Taken from the parent fragment once, in the constructor.
     */
    protected ShelfLayoutInfo mShelfLayoutInfo;

    /** 編集モード：選択要素（インデックス指定） */
    protected int mSelectedIndex = -1;
    /** 編集モード：チェックボックスリソースID */
    protected int mResourceIdCheckBox = 0;

    /** UIスレッドへ投入 */
    private Handler mHandler = new Handler();
    /**
     * Built in the constructor with this adapter as its listener, and fed events by the touch
     * listener from createOnTouchListener.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Thumbnail currently receiving touch feedback. The touch listener sets it on every event, and
     * effectTouchUp clears it to null, so a second up-type callback finds nothing to clear.
     */
    private ImageView mTouchedView = null;
    /**
     * Time in ms of the last accepted click outside edit mode; clicks within ON_CLICK_IGNORE_TIME
     * of it are dropped.
     */
    private long mEventStartTime = 0;
    protected volatile int mPosition = 0;

    /**
     * SRC_ATOP paints the white colour only over the thumbnail's opaque pixels and keeps
     * transparent areas clear; one filter is built in the constructor and shared by every cell.
     */
    protected PorterDuffColorFilter mColorFilter = null;

    /**
     * コンストラクタ.
     *
     * @param context
     *            コンテキスト
     * @param resource
     *            表示するレイアウトのリソース ID
     * @param objects
     *            <p>
     *            オブジェクトが格納されたリスト<br>
     *            Groupはnullでは与えられない
     *            </p>
     * @param parent
     *            親Fragmentオブジェクト
     */
    public GroupViewFragmentBaseAdapter(Context context, int resource, List<GroupViewContentsArrayElement> objects,
            AbstractBSBaseFragment parent) {
        super(context, resource, objects);

        // インスタンス変数
        mParent = parent;
        mContext = context;
        // parent must be non-null, since it is dereferenced here and again when the gesture
        // detector is built.
        mShelfLayoutInfo = parent.getShelfLayoutInfoInstance();

        // タッチ効果用の定義
        BOOK_THUMBNAIL_IMAGE_WHITE = context.getColor(R.color.bookselection_thumbnail_image_white);

        mColorFilter = new PorterDuffColorFilter(BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP);
        // Because the adapter also implements OnDoubleTapListener, the detector delivers
        // double-tap and confirmed single-tap callbacks to it as well as the basic gesture
        // callbacks.
        mGestureDetector = new GestureDetector(mParent.mActivity.getApplicationContext(), this);
    }

    /**
     * dpをPxに変換する.
     *
     * @param dp
     *            - 変更する値
     *
     */
    public int getPx(int dp) {
        Resources resources = mParent.mActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies dp by the display density and the cast truncates, so 10 dp at
        // density 2.75 gives 27.5 and returns 27.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * 空データを除いてデータを詰め、空データを挿入し直す.
     *
     */
    public void moveAllContentData() {
        // The size of mTempContents is read only after deleteAllEmptyData has run, and is then
        // passed to moveContentsData before placeholders are inserted again and a refresh is
        // posted.
        GroupViewFragmentBase fragment = (GroupViewFragmentBase) mParent;
        fragment.deleteAllEmptyData();

        int num = fragment.mTempContents.size();
        fragment.moveContentsData(num);

        fragment.insertEmptyData();
        this.notifyDataSetChanged();
    }

    /**
     * 新着インジケータの状態.<br>
     * THUMBNAIL_STATUS_ABOVE_NON ...表示しない<br>
     * THUMBNAIL_STATUS_ABOVE_NEW ...新着あり<br>
     *
     * @param bData
     *            - 書籍タイトル情報
     *
     */
    private void checkNewIconStatus(BookTitleModel bData) {
        // A viewer_flg of 0 sets the new marker and any other value clears it; the result goes
        // into a shared field, so it describes only the last book checked.
        if (bData.getViewer_flg() == 0) {
            mThumbnailStatusAbove = THUMBNAIL_STATUS_ABOVE_NEW;
        } else {
            mThumbnailStatusAbove = THUMBNAIL_STATUS_ABOVE_NON;
        }
    }

    /**
     * サムネイルアイコンの状態.<br>
     * THUMBNAIL_STATUS_OVER_CLOUD ... クラウドアイコン<br>
     * THUMBNAIL_STATUS_OVER_STORE ... ストアアイコン<br>
     * THUMBNAIL_STATUS_OVER_NOSUPORT .... Not Supoort表示<br>
     *
     * @param bData
     *            - 書籍タイトル情報
     *
     */
    public void checkIconStatus(BookTitleModel bData) {
        // 購入日データが無ければストアアイコン
        if (bData.getPurchaseDate() == null) {
            // A null purchase date selects the store overlay and returns early, leaving
            // mThumbnailStatusAbove and mDownloadProgressBarDisp as the previous call left them.
            mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_STORE;
            return;
        }
        // 何らかのデータがある
        BookTitleModel.STATUS status = bData.getStatus();
        // ダウンロードしていない（クラウドアイコン）
        if (status == BookTitleModel.STATUS.STATUS_NORMAL) {
            // A null supported value or the string "0" gives the not-supported overlay; any other
            // value, for example "1", gives the cloud overlay.
            if (bData.getSupported() == null || bData.getSupported().equals("0")) {
                mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_NOSUPORT;
            } else {
                mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_CLOUD;
            }
            checkNewIconStatus(bData);
        }
        // ダウンロード中（クラウドアイコン）
        else if (status == BookTitleModel.STATUS.STATUS_DOWNLOADING) {
            // Downloading and resuming both keep the cloud overlay and raise the progress flag. A
            // status that matches none of the four branches changes neither status field.
            mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_CLOUD;
            mDownloadProgressBarDisp = true;
            checkNewIconStatus(bData);
        }
        // ダウンロード再開（クラウドアイコン）
        else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME) {
            mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_CLOUD;
            mDownloadProgressBarDisp = true;
            checkNewIconStatus(bData);
        }
        // ダウンロード完了（アイコン表示無し）
        else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            // A completed download shows no overlay icon.
            mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_NON;
            checkNewIconStatus(bData);
        }
    }

    /**
     * クラウドまたはストアアイコンの状態を設定.
     *
     * @param bData
     *            - 書籍タイトル情報
     *
     */
    public void getBookStatus(BookTitleModel bData) {
        // Only delegates; callers read mThumbnailStatusOver and mThumbnailStatusAbove afterwards.
        checkIconStatus(bData);
    }

    /**
     * Progressbar 状態更新.
     *
     * @param position
     *            - リスト要素の位置
     * @param pbar
     *            - プログレスバー
     * @param cData
     *            - 書籍タイトル情報
     * @return プログレスバーの表示状態
     */
    public int setProgress(int position, ProgressBar pbar, BookTitleModel cData) {
        // Starts from the background drawable. mutate gives this bar its own drawable state, so
        // bounds and level changes do not spread to other users of the same resource.
        Drawable drawable = mContext.getDrawable(R.drawable.progress_bg).mutate();
        boolean indeterminate = false;

        // The bar stays hidden while it is reconfigured; its final visibility is applied only at
        // the end.
        pbar.setVisibility(View.INVISIBLE);

        // The parent binds the bar and returns the download percentage. A value of 100 or more
        // switches the bar to indeterminate mode while downloading or resuming.
        int percent = this.mParent.setProgressBarInstance(cData, pbar);
        BookTitleModel.STATUS status = cData.getStatus();

        String contentsId = cData.getContentsID();

        int ret = View.VISIBLE;

        if (BookTitleModel.STATUS.STATUS_DOWNLOADING == status) {
            drawable = mContext.getDrawable(R.drawable.progress_rate).mutate();
            if (100 <= percent) {
                indeterminate = true;
            }
        } else if (BookTitleModel.STATUS.STATUS_NORMAL == status) {
            ret = View.INVISIBLE;
        } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME == status) {
            AbstractBSBaseFragment parentFragment = mParent;
            // Resuming uses the rate drawable only when the parent reports the contents ID as
            // waiting; otherwise the bar keeps the background drawable.
            if (parentFragment.callChecklWaitContents(contentsId)) {
                drawable = mContext.getDrawable(R.drawable.progress_rate).mutate();
            } else {
                drawable = mContext.getDrawable(R.drawable.progress_bg).mutate();
            }
            if (100 <= percent) {
                indeterminate = true;
            }
        } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == status) {
            // A completed book keeps a visible bar with the rate drawable only while
            // DownloadManager reports DRM as pending for its ID; otherwise the bar is hidden.
            boolean drm = DownloadManager.getInstance().isDrmPending(contentsId);
            if (drm) {
                drawable = mContext.getDrawable(R.drawable.progress_rate).mutate();
            } else {
                ret = View.INVISIBLE;
            }
        } else {
            // Any other status hides the bar, and no drawable or progress is applied.
            ret = View.INVISIBLE;
        }

        if (ret != View.INVISIBLE) {
            // Copies the current drawable's bounds so the replacement occupies the same area.
            drawable.setBounds(pbar.getProgressDrawable().getBounds());

            pbar.setProgressDrawable(drawable);

            pbar.setMax(100);
            // ProgressBar ignores setProgress with an unchanged value. Setting 0 first makes the
            // real percent, for example 40 on a bar already at 40, register against the new
            // drawable.
            pbar.setProgress(0);
            pbar.setProgress(percent);

            pbar.setIndeterminate(indeterminate);
        }
        pbar.setVisibility(ret);
        return ret;
    }

    /**
     * On every event the listener records the cell's book_image as the touched view and feeds the
     * event to the gesture detector before handling down, up and cancel itself. It returns false,
     * so the view's own click and long-click listeners still receive the event.
     */
    private View.OnTouchListener createOnTouchListener() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouchedView(GroupViewFragmentBaseAdapter.this, (ImageView) v.findViewById(R.id.book_image));
                getGestureDetector(GroupViewFragmentBaseAdapter.this).onTouchEvent(event);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    callEffectTouchDown(GroupViewFragmentBaseAdapter.this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel is handled like up, so the tint is cleared when a scrolling parent
                    // takes over the gesture.
                    callEffectTouchUp(GroupViewFragmentBaseAdapter.this);
                    break;
                default:
                    break;
                }
                return false;
            }
        };
        return onTouchListener;
    }

    /**
     * イベント開始時刻を取得する.
     *
     * @return mEventStartTime
     */
    public static long getEventStartTime(GroupViewFragmentBaseAdapter adapter) {
        // The static accessors let the anonymous listeners read and write the private fields
        // through an adapter reference.
        return adapter.mEventStartTime;
    }

    /**
     * イベント開始時刻を設定する.
     */
    public static void setEventStartTime(GroupViewFragmentBaseAdapter adapter, long time) {
        adapter.mEventStartTime = time;
    }

    /**
     * ジェスチャー検出器を取得する.
     *
     * @return mGestureDetector
     */
    public static GestureDetector getGestureDetector(GroupViewFragmentBaseAdapter adapter) {
        return adapter.mGestureDetector;
    }

    /**
     * タッチされた画像を設定する.
     */
    public static void setTouchedView(GroupViewFragmentBaseAdapter adapter, ImageView imageView) {
        adapter.mTouchedView = imageView;
    }

    /**
     * 書籍画像をクリックされた時の処理.
     *
     * @return クリックリスナ
     */
    public View.OnClickListener createOnClickListener(final String aContentId, final int aPosition) {

        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Timestamp taken once and used for both the ignore-window check and the new start
                // time.
                Date eventTime = new Date();

                GroupViewFragmentBase parent = (GroupViewFragmentBase) mParent;
                if (parent.isEdit()) {
                    // 現在参照しているリストの選択項目情報に追加
                    BookTitleModel book = getBookTitleModel(aPosition);
                    if (book != null) {
                        // In edit mode, books without a purchase date cannot be checked, so the
                        // click does nothing.
                        if (book.getPurchaseDate() == null) {
                            return;
                        }

                        // mResourceIdCheckBox must name a CheckBox inside the clicked view;
                        // otherwise findViewById returns null and isChecked throws.
                        CheckBox cb = (CheckBox) view.findViewById(mResourceIdCheckBox);
                        // Toggles the box and mirrors the change in the parent's checked items
                        // with the same ID and position.
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                            parent.removeCheckItem(aContentId, aPosition);
                        } else {
                            cb.setChecked(true);
                            parent.addCheckItem(aContentId, aPosition);
                        }
                    }
                } else {
                    // Outside edit mode the start time is updated only for accepted clicks. If the
                    // window is 500 ms, a click 300 ms after the last accepted one is dropped,
                    // only clears the tint, and does not restart the window.
                    if ((eventTime.getTime() - getEventStartTime(GroupViewFragmentBaseAdapter.this)) < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME) {
                        callEffectTouchUp(GroupViewFragmentBaseAdapter.this);
                        return;
                    }
                    // イベント時間を更新
                    setEventStartTime(GroupViewFragmentBaseAdapter.this, eventTime.getTime());

                    // An accepted click is handed to the parent fragment together with the view
                    // and its position.
                    mParent.onTouchListView(view, aPosition);
                }
            }
        };
    }

    /**
     * 書籍画像を長押しされた時の処理.
     *
     * @return 長押しリスナ
     */
    public View.OnLongClickListener createOnLongClickListener(final String contentId, final int aPosition) {

        // Enters edit mode and pre-checks the pressed book if it has a purchase date. It returns
        // true in both modes, which consumes the long press so no click follows it.
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                GroupViewFragmentBase parent = (GroupViewFragmentBase) mParent;
                if (!parent.isEdit()) {
                    parent.changeMode(true);

                    // 最初の要素を選択
                    BookTitleModel book = getBookTitleModel(aPosition);
                    if (book != null) {
                        if (book.getPurchaseDate() != null) {
                            parent.addCheckItem(contentId, aPosition);
                        }
                    }
                }
                return true;
            }
        };
    }

    /**
     * 指定位置の書籍タイトル情報を取得.
     *
     * @return 書籍タイトル情報
     */
    public BookTitleModel getBookTitleModel(int position) {
        // mParent must be a GroupViewFragmentBase, or this cast throws ClassCastException.
        return ((GroupViewFragmentBase) mParent).getBookTitleModel(position);
    }

    /**
     * ArrayAdapter's clear and add each call notifyDataSetChanged by default, so refilling the
     * list posts one refresh per call through the override below.
     */
    public void updateBooks() {
        GroupViewFragmentBase parent = (GroupViewFragmentBase) mParent;

        ArrayList<GroupViewContentsArrayElement> books = parent.getContetntIdList();
        this.clear();
        for (GroupViewContentsArrayElement book : books) {
            this.add(book);
        }
    }

    /**
     * Runs the base refresh directly on the calling thread, bypassing the Handler.
     */
    public void callNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Defers the real refresh to the Handler created with the adapter. Calls from other
        // threads, and ArrayAdapter's own internal notifications, therefore run later on that
        // handler's thread rather than immediately.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callNotifyDataSetChanged();
            }
        });
    }

    // 初期タッチ
    public void registerOnTouchListener(View convertView) {
        // Clears any listener a recycled view kept, then attaches a new one only when the last
        // checkIconStatus result is neither not-supported nor store, so those cells get no touch
        // tint.
        convertView.setOnTouchListener(null);
        if (mThumbnailStatusOver != THUMBNAIL_STATUS_OVER_NOSUPORT
                && mThumbnailStatusOver != THUMBNAIL_STATUS_OVER_STORE) {
            convertView.setOnTouchListener(createOnTouchListener());
        }
    }

    /**
     * 書籍画像をタッチした時の状態変更.
     */
    private void effectTouchDown() {
        // In edit mode no tint is applied, because there the tap toggles a checkbox instead of
        // opening the book.
        if (!(mParent.isEdit())) {
            if (mTouchedView != null) {
                mTouchedView.setColorFilter(mColorFilter);
                Logger2.a();
            }
        }
    }

    private void effectTouchUp() {
        if (mTouchedView != null) {
            mTouchedView.setColorFilter(null);
            Logger2.a();
            // Cleared so later up-type callbacks, such as onSingleTapConfirmed after ACTION_UP,
            // find nothing to undo.
            mTouchedView = null;
        }
    }

    // タッチダウン
    public static void callEffectTouchDown(GroupViewFragmentBaseAdapter groupView) {
        // Static wrappers let the anonymous touch listener call the private effect methods.
        groupView.effectTouchDown();
    }

    // タッチアップ
    public static void callEffectTouchUp(GroupViewFragmentBaseAdapter groupView) {
        groupView.effectTouchUp();
    }

    /**
     * onDown and onShowPress both apply the tint; setting the same filter again leaves the look
     * unchanged.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Logger2.a();
        effectTouchDown();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger2.a();
        effectTouchDown();
    }

    /**
     * Double tap, single tap, fling and scroll all clear the tint, so a press that turns into a
     * gesture does not stay white.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Logger2.a();
        effectTouchUp();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Logger2.a();
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Logger2.a();
        effectTouchUp();
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger2.a();
        effectTouchUp();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger2.a();
        effectTouchUp();
        return false;
    }

    /**
     * A long press leaves the tint on; the following ACTION_UP in the touch listener clears it.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        Logger2.a();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger2.a();
        effectTouchUp();
        return false;
    }

    /**
     * 空データを挿入し、サーバーからの開始を設定する.
     *
     */
    public void setThumbnailData() {
        // Inserts placeholders and marks the parent to start from the server before posting a
        // refresh.
        GroupViewFragmentBase parent = (GroupViewFragmentBase) mParent;
        parent.insertEmptyData();
        parent.setStartFromServer(true);
        notifyDataSetChanged();
    }

    /**
     * 現在表示されているcheckBoxの状態を変更する.
     *
     * @param checkBox
     *            チェックボックス
     * @param position
     *            位置
     * @param contentsId
     *            書籍ID
     */
    public void checkEditMode(CheckBox checkBox, int position, String contentsId) {
        // Sets one cell's checkbox while binding. In edit mode the box mirrors whether the
        // parent's checked list holds the ID. If this position was queued by setCheckIndex, the
        // state is flipped instead, the parent list is updated, and the queue is reset to -1, so
        // only one bind performs the toggle. Example: after setCheckIndex(3) with the ID not in
        // the list (index -1), binding position 3 checks the box and adds the item.
        String tempContentsId = null;
        GroupViewFragmentBase parent = (GroupViewFragmentBase) mParent;

        if (parent.isEdit()) {
            tempContentsId = contentsId;
            int index = parent.indexOfCheckItem(tempContentsId);

            boolean isChecked = false;
            if (index != -1) {
                isChecked = true;
            }
            // ターゲットとなる要素を含む場合のみ処理
            if (mSelectedIndex == position) {
                checkBox.setChecked(!isChecked);
                if (isChecked) {
                    // チェックを外す
                    parent.removeCheckItem(contentsId, position);
                } else {
                    // チェック状態にする.
                    parent.addCheckItem(contentsId, position);
                }
                mSelectedIndex = -1;
            } else {
                checkBox.setChecked(isChecked);
            }
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden checkbox takes no layout space outside
            // edit mode.
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 編集モードで選択する位置を設定.
     *
     * @param position
     *            位置
     */
    public void setCheckIndex(int position) {
        // -1 means no pending toggle; the next checkEditMode call for this position consumes the
        // value.
        mSelectedIndex = position;
    }
}
