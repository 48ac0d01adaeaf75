/*
 * Supplies a Gallery with one ImageView per ImageInfo in a caller-owned list, each showing that
 * entry's bitmap with an optional background resource. Layout parameters are computed lazily on
 * the first getView and cached in mLayoutParams. setFixImageSize and setItemBackground discard
 * that cache, so the next getView computes it again. Lookups by position or by source file name
 * read the same list. release recycles every bitmap and empties the list, after which getCount
 * returns 0. Exceptions raised while building a view are not thrown on; they go to
 * XmdfUIBase.onXmdfException with the optional listener.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 表示画像リストを定義したクラス
 */
public class ImageListAdapter extends BaseAdapter {

    /**
     * 画像情報クラス
     */
    public static class ImageInfo {

        /** 画像 */
        private Bitmap mBitmap;
        /** 画像名 */
        private String mItemName;
        /** 画像データの取得元となるファイル名 */
        private String mFileName;
        /** 画像種類 */
        private int mKind;

        /**
         * コンストラクタ
         *
         * @param bitmap
         *            画像
         * @param itemName
         *            画像名
         * @param fileName
         *            画像データの取得元となるファイル名
         * @param kind
         *            画像種類
         */
        public ImageInfo(Bitmap bitmap, String itemName, String fileName, int kind) {
            // A bitmap is required because getView and release call methods on it directly; the
            // item name and file name may be null.
            if (bitmap == null) {
                throw new NullPointerException();
            }
            mBitmap = bitmap;
            mItemName = itemName;
            mFileName = fileName;
            mKind = kind;
        }

        /**
         * 画像を取得します
         *
         * @return 画像
         */
        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * 画像データの取得元ファイル名を取得します
         *
         * @return 画像データの取得元ファイル名
         */
        public String getFileName() {
            return mFileName;
        }

        /**
         * 画像名を取得します
         *
         * @return 画像名
         */
        public String getItemName() {
            return mItemName;
        }

        /**
         * 画像種類を取得します
         *
         * @return 画像種類
         */
        public int getKind() {
            return mKind;
        }
    }

    /** ImageInfoListオブジェクト */
    private List<ImageInfo> mImageInfoList = null;

    /** ユーザー定義のレイアウトパラメータ */
    private Gallery.LayoutParams mUserLayoutParams = null;

    /** image要素のレイアウトパラメータ */
    private Gallery.LayoutParams mLayoutParams = null;

    /** 背景指定可否 true:可 false:不可 */
    private boolean mIsEnableBackground = false;

    /** 画像サイズの固定有無 true:固定する false:固定しない(デフォルト値) */
    private boolean mIsEnableFixImageSize = false;

    /** ギャラリー要素に対する背景 */
    private int mGalleryItemBackground;

    /** 例外ダイアログを制御する為のリスナー */
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    /**
     * コンストラクタ
     *
     * @param imageInfoList
     *            画像リスト
     * @param layoutParams
     *            ImageViewオブジェクトのレイアウト定義 (コピーされません ImageViewオブジェクト作成時に直接設定されます)
     */
    public ImageListAdapter(List<ImageInfo> imageInfoList, Gallery.LayoutParams layoutParams) {
        this(imageInfoList, layoutParams, null);
    }

    /**
     * コンストラクタ
     *
     * @param imageInfoList
     *            画像リスト
     * @param layoutParams
     *            ImageViewオブジェクトのレイアウト定義 (コピーされません ImageViewオブジェクト作成時に直接設定されます)
     * @param onXmdfExceptionListener
     *            例外ダイアログを制御する為のリスナー
     *
     */
    public ImageListAdapter(List<ImageInfo> imageInfoList, Gallery.LayoutParams layoutParams,
            XmdfUIBase.OnXmdfExceptionListener onXmdfExceptionListener) {
        // The list is kept by reference, not copied. Later changes made by the caller show up in
        // getCount and getView, and release empties the caller's list as well.
        if (imageInfoList == null) {
            throw new NullPointerException();
        }
        mImageInfoList = imageInfoList;
        mUserLayoutParams = layoutParams;
        mOnXmdfExceptionListener = onXmdfExceptionListener;
    }

    /**
     * Image要素のレイアウトパラメータを生成します
     *
     * @param context
     *            コンテキスト
     */
    private void createLayoutParams(Context context) {
        // Starts from the caller's parameters. They are replaced by a padded copy only when size
        // fixing and a background are both enabled and the background drawable exists.
        mLayoutParams = mUserLayoutParams;
        if ((mIsEnableFixImageSize) && (context != null)) {
            if (mIsEnableBackground) {
                final View view = new View(context);
                view.setBackgroundResource(mGalleryItemBackground);

                // 背景サイズの取得
                final Drawable background = view.getBackground();
                if (background != null) {
                    final Rect rect = new Rect();
                    // mUserLayoutParams must be non-null on this path, since its width and height
                    // are read directly.
                    final int width = mUserLayoutParams.width;
                    final int height = mUserLayoutParams.height;
                    background.getPadding(rect);
                    int bgWidth = width;
                    int bgHeight = height;
                    // Padding is added only to explicit pixel sizes, because FILL_PARENT and
                    // WRAP_CONTENT are negative flag values that must stay unchanged. Example:
                    // width 100 with background padding left 6 and right 6 gives bgWidth 112,
                    // while a WRAP_CONTENT height stays WRAP_CONTENT.
                    if ((width != Gallery.LayoutParams.FILL_PARENT) && (width != Gallery.LayoutParams.WRAP_CONTENT)) {
                        bgWidth += rect.left + rect.right;
                    }
                    if ((height != Gallery.LayoutParams.FILL_PARENT) && (height != Gallery.LayoutParams.WRAP_CONTENT)) {
                        bgHeight += rect.top + rect.bottom;
                    }
                    // A new object is built so the caller's mUserLayoutParams stays unmodified and
                    // can be reused the next time the parameters are computed.
                    mLayoutParams = new Gallery.LayoutParams(bgWidth, bgHeight);
                }
            }
        }
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mImageInfoList.size();
    }

    /**
     * ImageInfoオブジェクトを取得します
     *
     * @param position
     *            アイテムの位置
     * @return ImageInfoオブジェクト
     */
    public ImageInfo getImageInfo(int position) {
        // Returns null for positions past the end; the instanceof test is also false for null.
        final Object obj = getItem(position);
        if ((obj != null) && (obj instanceof ImageInfo)) {
            return (ImageInfo) obj;
        }
        return null;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Positions at or beyond the list size give null.
        if (position < mImageInfoList.size()) {
            return mImageInfoList.get(position);
        }
        return null;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    /**
     * ファイル名からアイテムの位置を取得します
     *
     * @param fileName
     *            ファイル名
     * @return アイテムの位置
     *         (見つからなかった場合は-1が返ります)
     */
    public int getPositionFromFileName(String fileName) {
        // Compares with equals and stops at the first match, so when several entries share a file
        // name the lowest index is returned. A null fileName or no match yields -1.
        int position = -1;
        final int len = mImageInfoList.size();
        if (fileName != null) {
            for (int i = 0; i < len; i++) {
                if (fileName.equals(mImageInfoList.get(i).getFileName())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        // Negative positions produce no view at all.
        if (position < 0) {
            return null;
        }
        try {
            // The lazy computation needs a Context, which is only available here through the
            // parent ViewGroup.
            if (mLayoutParams == null) {
                createLayoutParams(viewGroup.getContext());
            }

            // contentView is not reused; every call creates a fresh ImageView.
            final ImageView rtnView = new ImageView(viewGroup.getContext());

            // A position past the end still returns an ImageView, but without an image, a
            // background or layout parameters.
            if (position < mImageInfoList.size()) {
                rtnView.setImageBitmap(mImageInfoList.get(position).getBitmap());
                if (mIsEnableBackground) {
                    rtnView.setBackgroundResource(mGalleryItemBackground);
                }
                // The same cached parameters object is shared by every ImageView created until the
                // cache is reset.
                rtnView.setLayoutParams(mLayoutParams);
            }

            return rtnView;
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
        return null;
    }

    /**
     * リソースの解放を行います
     */
    public void release() {
        // Each bitmap is recycled and its slot nulled before the list is cleared, so an ImageView
        // still showing one of these bitmaps can no longer draw it.
        final int len = mImageInfoList.size();
        for (int i = 0; i < len; i++) {
            mImageInfoList.get(i).getBitmap().recycle();
            mImageInfoList.set(i, null);
        }
        mImageInfoList.clear();

        mUserLayoutParams = null;
        mLayoutParams = null;
    }

    /**
     * 画像の表示サイズを固定するか否かを設定します (デフォルト値 固定しない)
     *
     * @param fixImageSize
     *            true: 固定する false: 固定しない
     */
    public void setFixImageSize(boolean fixImageSize) {
        // Takes effect at the next getView; views that already exist keep their old parameters.
        mIsEnableFixImageSize = fixImageSize;
        // 再計算の為にnull代入
        mLayoutParams = null;
    }

    /**
     * ギャラリーに対する背景を設定します
     *
     * @param resId
     *            背景ID
     */
    public void setItemBackground(int resId) {
        // Once this is called the background stays enabled, because no method here sets
        // mIsEnableBackground back to false.
        mIsEnableBackground = true;
        // 再計算の為にnull代入
        mLayoutParams = null;
        mGalleryItemBackground = resId;
    }
}
