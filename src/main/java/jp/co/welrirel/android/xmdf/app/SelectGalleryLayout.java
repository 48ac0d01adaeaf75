/*
 * Builds a vertical layout with a fixed-width Gallery fed by an ImageListAdapter, and below it a
 * centred white TextView showing the item name of the current selection. Selection changes flow
 * from the Gallery's listener to the text. When the Gallery gains focus, it hands focus to its
 * selected child view. Callers can select by index or by the file name an ImageInfo came from, and
 * Alt with left or right jumps to the first or last item. Exceptions from the listeners are passed
 * to XmdfUIBase.onXmdfException with the optional listener, and release frees the adapter's
 * bitmaps.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 選択ギャラリーを表示する為のクラス<br>
 * <br>
 * 表示する画像はImageListAdapterクラスを渡して
 * 表示する<br>
 * 例外ダイアログを表示する場合はアクティビティ（View）にインタフェース
 * OnXmdfExceptionListenerを実装する
 *
 */
public class SelectGalleryLayout extends LinearLayout {

    /** 横方向のWrapContent */
    private static final int WRAP_CONTENT = -2;
    /** ギャラリーのwidth */
    private static final int WIDTH = 400;
    /** TextViewに設定するテキストサイズ */
    private static final int TEXT_SIZE = 25;
    /** TextViewに設定する余白 */
    private static final int TEXT_PADDING = 3;
    /** ギャラリーの画像の余白 */
    private static final int GALLERY_SPACING = 10;

    /** ギャラリーに表示する画像リスト */
    private ImageListAdapter mImageListAdapter = null;
    /** 選択ギャラリー本体 */
    private Gallery mGallery = null;
    /** 選択されているアイテムの表示の為のテキスト表示領域　*/
    private TextView mSelectDictText = null;
    /** 例外ダイアログを制御する為のリスナー */
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    /** AltキーでLeftまたはRightキーを押したときにJumpするかどうか */
    private boolean mIsEnableAltLRJump = true;

    /**
     * アイテムが選択された時発生するイベントハンドラ
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try {
                // The bounds check protects the getImageInfo call, which returns null past the
                // end. The selected child is also marked selected so it draws its selected state.
                if (position < mImageListAdapter.getCount()) {
                    mSelectDictText.setText(mImageListAdapter.getImageInfo(position).getItemName());
                    mGallery.getSelectedView().setSelected(true);
                }
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // 未使用
        }
    };

    /**
     * Galleryの選択・解除状態のイベントハンドラ
     */
    private OnFocusChangeListener mOnFocusChangedListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            // When the Gallery gains focus, focus moves on to its selected child, which is marked
            // selected. focusableInTouchMode is then turned on and straight back off, leaving the
            // child not focusable in touch mode.
            if (hasFocus) {
                final View selectView = mGallery.getSelectedView();
                if (selectView != null) {
                    selectView.requestFocus();
                    selectView.setSelected(true);
                    selectView.setFocusableInTouchMode(true);
                    selectView.setFocusableInTouchMode(false);
                }
            }
        }
    };

    /**
     * コンストラクタ
     *
     * @param context
     *            アクティビティ又はビュー
     * @param imageListAdapter
     *            {@link jp.co.welrirel.android.xmdf.app.ImageListAdapter}オブジェクト
     */
    public SelectGalleryLayout(Context context, ImageListAdapter imageListAdapter) {
        // Delegates with a null listener; the listener is then taken from the caller's context,
        // because the superclass only receives the application context.
        this(context, imageListAdapter, null);

        // Runs after the delegated constructor, so it replaces the null listener only when the
        // context implements the interface.
        if (context instanceof XmdfUIBase.OnXmdfExceptionListener) {
            mOnXmdfExceptionListener = (XmdfUIBase.OnXmdfExceptionListener) context;
        }

    }

    /**
     * 選択ギャラリーを選択します
     *
     * @param fileName
     *            ファイル名
     */
    public void setSelection(String fileName) {
        // An unknown or null file name yields -1, which is passed on to the Gallery unchanged.
        final int positionFromFileName = mImageListAdapter.getPositionFromFileName(fileName);
        setSelection(positionFromFileName);
    }

    /**
     * 選択ギャラリーを選択します
     *
     * @param position
     *            選択ギャラリーのindex
     */
    public void setSelection(int position) {
        // The Gallery is called only when the position differs from the current selection.
        if (mGallery.getSelectedItemPosition() != position) {
            mGallery.setSelection(position);
        }
    }

    /**
     * コンストラクタ
     *
     * @param context
     *            アクティビティ又はビュー
     * @param imageListAdapter
     *            {@link jp.co.welrirel.android.xmdf.app.ImageListAdapter}オブジェクト
     * @param onXmdfExceptionListener
     *            例外ダイアログを制御する為のリスナー
     */
    public SelectGalleryLayout(Context context, ImageListAdapter imageListAdapter,
            XmdfUIBase.OnXmdfExceptionListener onXmdfExceptionListener) {
        // The view is created on the application context, so getContext returns that context
        // rather than the activity. A null adapter is rejected before initialize uses it.
        super(context.getApplicationContext());

        if (imageListAdapter == null) {
            throw new NullPointerException();
        }
        mImageListAdapter = imageListAdapter;

        mOnXmdfExceptionListener = onXmdfExceptionListener;

        initialize();
    }

    /**
     * 選択ギャラリーとテキスト表示領域を初期化します
     */
    private void initialize() {
        mSelectDictText = new TextView(getContext());
        mGallery = new Gallery(getContext());

        // LinearLayoutの区画を縦方向に変更
        setOrientation(LinearLayout.VERTICAL);

        // 子ビューを左右中央揃えに設定
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 選択ギャラリーのLayoutParams指定
        final LayoutParams galleryParams = new LayoutParams(WIDTH, WRAP_CONTENT);

        // ギャラリーの画像同士の間隔(ピクセル単位)を設定
        mGallery.setSpacing(GALLERY_SPACING);

        // TextViewのLayoutParams指定
        final LayoutParams textViewParams = new LayoutParams(WIDTH, WRAP_CONTENT);

        // TextViewのパディング設定
        mSelectDictText.setPadding(TEXT_PADDING, TEXT_PADDING, TEXT_PADDING, TEXT_PADDING);

        // 左右中央揃えに設定
        mSelectDictText.setGravity(Gravity.CENTER_HORIZONTAL);

        // テキストカラーを白に設定
        mSelectDictText.setTextColor(Color.WHITE);

        // テキストサイズの定義
        mSelectDictText.setTextSize(TEXT_SIZE);

        // 選択ギャラリーのイベントハンドラ設定
        mGallery.setOnItemSelectedListener(mOnItemSelectedListener);

        // 選択・解除状態イベントハンドラ設定
        mGallery.setOnFocusChangeListener(mOnFocusChangedListener);

        // 選択ギャラリーに表示内容を設定
        mGallery.setAdapter(mImageListAdapter);

        // 選択ギャラリーを表示領域に描画
        addView(mGallery, galleryParams);
        // Children are laid out in the order they are added, so the Gallery sits above the text.
        // Both use the same fixed WIDTH in pixels.
        addView(mSelectDictText, textViewParams);
    }

    /**
     * イベントをハンドリング
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Alt+Left selects index 0 and Alt+Right selects the last index, and the event is
        // consumed. With an empty adapter or any other key, the event goes to normal dispatch. The
        // key action is not tested, so both press and release match.
        if (mIsEnableAltLRJump) {
            if (((event.isAltPressed()))) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (mImageListAdapter.getCount() > 0) {
                        setSelection(0);
                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mImageListAdapter.getCount() > 0) {
                        setSelection(mImageListAdapter.getCount() - 1);
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * アイテムリストの個数を取得します
     *
     * @return アイテムリストの個数
     */
    public int getCount() {
        // Delegates to the adapter, so the count drops to 0 after release.
        return mImageListAdapter.getCount();
    }

    /**
     * リソースの解放を行います
     */
    public void release() {
        // Recycles the adapter's bitmaps and empties its list; the Gallery still holds the same
        // adapter afterwards.
        mImageListAdapter.release();
    }

    /**
     * 「Alt＋左／右」でLeftまたはRightキーを押したときにJumpするかどうか
     *
     * @param isEnable true……Jumpする  false……Jumpしない
     */
    public void setEnableAltLRJump(boolean isEnable) {
        // Turning this off lets Alt+Left and Alt+Right go to normal key dispatch.
        mIsEnableAltLRJump = isEnable;
    }

    /**
     * アイテムがクリックされた時に処理をするイベントハンドラ
     * を定義
     *
     * @param onItemClickListener
     *            アイテムがクリックされた時に実行されるイベントリスナー
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Clicks are detected by the Gallery itself; this layout only forwards the listener to it.
        mGallery.setOnItemClickListener(onItemClickListener);
    }
}
