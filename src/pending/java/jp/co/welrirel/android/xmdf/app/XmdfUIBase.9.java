package jp.co.welrirel.android.xmdf.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import app.afterreading.ViewerBook;
import app.display.ColorFilterMode;
import app.display.ColorFilterUtil;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.exception.BookmarkException;
import app.jallavo.SizeChangeListener;
import app.preference.PreferenceKey;
import app.storage.ReaderDatabase;
import jp.telbevo.reader.commonmenu.viewer.PageDirection2;
import jp.telbevo.reader.commonmenu.viewer.Side;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

/**
 * XmdfCore操作をUI視点で行うための基底クラスです。
 */
public class XmdfUIBase {

	/** 文字選択の状態 */
	private int mCharSelState;

	/** 部分拡大表示ビュー */
	private TextPanelView mPartialZoomView;

	/** 書籍情報 */
	private BookData mRestoreBookData = null;

	/** 領域選択開始アイコン */
	private View mStartArrow;

	/**
	 * 書籍ビュー
	 */
	private BookView mBookView = null;

	/**
	 * 描画領域の幅
	 */
	private int mBaseWidth = 0;

	/**
	 * 描画領域の高さ
	 */
	private int mBaseHeight = 0;

	/** XmdfDraw*/
	private XmdfDraw mXmdfSurfaceView = null;

	/** スクロールレイアウト */
	private ScrollLayout mScrollLayout = null;

	/**
	 * サイズ変更通知リスナー
	 */
	private SizeChangeListener mOnSizeChangedListener = null;

	/** コア状態変化の通知 */
	private OnXmdfCoreStateListener mOnXmdfCoreListener = null;

	/** 入力ダイアログ表示要求 */
	private OnShowDialogListener mOnShowInputDialogListener;

	/** 検索バー表示要求 */
	private PreferenceKey mOnShowTextSearchBarListener;

	/**
	 * 表示倍率の同期フラグ
	 */
	private boolean mIsSyncDisplayMagnify;

	/** 拡大表示用ビュー */
	private ScalableView mScalableView;

	/** テキスト拡大表示用ビュー */
	private TextScalableView mTextScalableView;

	/** 表示中の拡大表示ビュー */
	private ScalableView mWorkObject;

	/**
	 * オープン済みの書籍の内容
	 */
	private ViewerBook mViewerContents;

	/** サムネイル表示要求 */
	private OnShowThumbListener mOnShowThumbListener = null;

	/** テキスト選択選択時のコンテキストメニュー表示要求 */
	private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener = null;

	/** マーカー選択時のコンテキストメニュー表示要求 */
	private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener = null;

	/** EPUB(AEF)かどうか */
	private boolean mIsEpubAef;

	/**
	 * 背景色
	 */
	private int mBgColor;

	/**
	 * コンテキストメニューとして設定操作を操作可能にする
	 * @param menuListener 対象のリスナー
	 */
	public void setOnShowCharaSelectedContextMenuListener(OnShowContextMenuListener menuListener) {
		this.mOnShowCharaSelectedContextMenuListener = menuListener;
	}

	/**
	 * 入力ダイアログ表示要求リスナーを設定
	 * @param dialogLisner 対象のリスナー
	 */
	public void setOnShowInputDialogListener(OnShowDialogListener dialogLisner) {
		this.mOnShowInputDialogListener = dialogLisner;
	}

    /**
     * コンテキストメニューとして設定操作を操作可能にする
     * @param menuListener 対象のリスナー
     */
    public void setOnShowMarkerSelectedContextMenuListener(OnShowContextMenuListener menuListener) {
        this.mOnShowMarkerSelectedContextMenuListener = menuListener;
    }

    /**
     * 検索バー表示要求リスナーを設定
     * @param menuListener 対象のリスナー
     */
    public void setOnShowTextSearchBarListener(PreferenceKey menuListener) {
        this.mOnShowTextSearchBarListener = menuListener;
    }

    /**
     * サムネイルを操作可能にする
     * @param thumbListener 対象のリスナー
     */
    public void setOnShowThumbListener(OnShowThumbListener thumbListener) {
        this.mOnShowThumbListener = thumbListener;
    }

    /**
     * サイズが変更されたことを通知するリスナーを設定
     * @param listener 通知を行うリスナー
     */
    public void setOnSizeChangedListener(SizeChangeListener listener) {
        this.mOnSizeChangedListener = listener;
    }

    /**
     * コアの状態の通知を受け取るためのリスナーを設定
     *
     * @param listener
     *            状態の通知を受け取るリスナー
     */
    public void setOnXmdfCoreStateListenter(OnXmdfCoreStateListener listener) {
    	this.mOnXmdfCoreListener = listener;
    }

    /**
     * 選択文字列取得用にリスナーを設定
     */
    public void setSelectedStringChangeListener() {
        // mPartialZoomView must be set through setZoomView before this call, otherwise the
        // listener is registered as null.
        this.mXmdfSurfaceView.setSelectedStringChangeListener(this.mPartialZoomView);
    }

    /**
     * 領域選択開始アイコンを設定
     * @param startArrow 開始アイコン
     */
    public void setStartArrow(View startArrow) {
        this.mStartArrow = startArrow;
    }

    /**
     * 表示倍率の同期を設定
     * @param isSyncDisplayMagnify 同期するかどうか
     */
    public void setSyncDisplayMagnify(boolean isSyncDisplayMagnify) {
        this.mIsSyncDisplayMagnify = isSyncDisplayMagnify;
    }

    /**
     * 書籍の内容を設定
     * @param viewerContents 書籍の内容
     */
    public void setViewerContents(ViewerBook viewerContents) {
        this.mViewerContents = viewerContents;
    }

    /**
	 * 拡大表示用の背景色を書籍の背景色に合わせる
	 */
	public void setZoomTextBackGroundColor() {
        // Requires an opened book view, because the font info is read from mBookView.
        this.mBgColor = this.mBookView.getFontInfo().getBackgroundColor();
    }

    /**
     * 部分拡大表示ビューを設定
     * @param partialZoomView 部分拡大表示ビュー
     */
    public void setZoomView(TextPanelView partialZoomView) {
        this.mPartialZoomView = partialZoomView;
    }

    /**
     * 選択状態に応じて部分拡大表示の方向を設定
     */
    public void setZoomViewDirection() {
        int charSelState = this.mCharSelState;
        // States 1 and 4 face FORWARD and state 3 faces BACKWARD. Any other state leaves the
        // panel's current direction unchanged.
        if (charSelState == 1) {
            this.mPartialZoomView.setDirection(PageDirection2.FORWARD);
        } else if (charSelState == 3) {
            this.mPartialZoomView.setDirection(PageDirection2.BACKWARD);
        } else if (charSelState == 4) {
            this.mPartialZoomView.setDirection(PageDirection2.FORWARD);
        }
    }

    /**
     * 拡大表示ビューを表示する
     * @param bitmap 表示する画像
     * @param viewType 0の場合は画像用、それ以外はテキスト用のビュー
     */
    public void showScalableView(Bitmap bitmap, int viewType) {
        try {
            FontInfo fontInfo = this.mBookView.getFontInfo();
            int backgroundColor = fontInfo.getBackgroundColor();
            boolean direction = true;
            switch (ColorFilterUtil.currentMode) {
                case SEPIA:
                    // 各色成分の下位ビットを落とす(5/6/5ビット)
                    backgroundColor = Color.rgb(Color.red(backgroundColor) & 0xf8, Color.green(backgroundColor) & 0xfc,
                            Color.blue(backgroundColor) & 0xf8);
                    break;
                default:
                    break;
            }
            if (this.mIsEpubAef) {
                int binding = getBinding();
                // For EPUB (AEF) books, the direction is true when the binding is 1, or when the
                // binding is 0 and the font direction is true. Any other binding makes it false.
                if (binding != 1 && (binding != 0 || !fontInfo.getDirection())) {
                    direction = false;
                }
            } else {
                direction = fontInfo.getDirection();
            }
            ScalableView scalableView;
            if (viewType == 0) {
                scalableView = this.mScalableView;
            } else {
                scalableView = this.mTextScalableView;
            }
            this.mWorkObject = scalableView;
            scalableView.initializeView(bitmap, direction, backgroundColor);
            if (viewType == 0) {
                // Only the image view (viewType 0) gets the colour filter. In modes other than
                // SEPIA and ORIGINAL, the filter it already has is left in place.
                if (ColorFilterUtil.currentMode == ColorFilterMode.SEPIA) {
                    this.mWorkObject.setColorFilter(ColorFilterUtil.filterColor, PorterDuff.Mode.MULTIPLY);
                } else if (ColorFilterUtil.currentMode == ColorFilterMode.ORIGINAL) {
                    this.mWorkObject.clearColorFilter();
                }
            }
            activateScalableView();
            cancelKeyClickForMarker();
            // Showing the zoom view ends any character selection and marker key click in progress.
            endCharacterSelect(getBookViewStatus(), false);
        } catch (NullPointerException ex) {
            Logger2.logWarning();
        }
    }

    /**
     * 通常表示に戻す
     */
    public void showScrollLayout() {
        activateNomalView();
    }

    /**
     * 部分拡大表示(ルーペ)を表示する
     * @param x タッチ位置のX座標
     * @param y タッチ位置のY座標
     */
    public void showZoomView(int x, int y) {
        int charSelState = this.mCharSelState;
        // The loupe is shown only for selection states 1, 3 and 4, which are the same states
        // handled by setZoomViewDirection.
        if (charSelState != 1 && charSelState != 3 && charSelState != 4) {
            return;
        }
        Side side;
        if (getFontInfo().getDirection()) {
            // In one direction the panel goes on the half opposite the touch. For example, on a
            // 1080-wide layout, a touch at x=300 puts the panel on the RIGHT.
            side = x < this.mScrollLayout.getWidth() / 2 ? Side.RIGHT : Side.LEFT;
        } else {
            side = y < this.mScrollLayout.getHeight() / 2 ? Side.BOTTOM : Side.TOP;
        }
        this.mPartialZoomView.showPanel(side, this.mScrollLayout.getWidth(), this.mScrollLayout.getHeight(),
                getFontInfo().getDirection(), TextPanelView.toPanelColor(getFontInfo().getBackgroundColor()),
                isEpubAef());
        this.mPartialZoomView.setVisibility(View.VISIBLE);
    }

    /**
     * 本文検索を開始します。
     * @param docTop 表示領域の上端
     */
    public void startSearchBody(int docTop) {
    	// Search starts only when the book view status is 1. The same status value is required in
    	// KeyClickForMarker.run.
    	if (this.mBookView == null || this.mBookView.getStatus() != 1){
    		return;
    	}

        this.mXmdfSurfaceView.reloadCanvasSizeBySize(this.mBaseWidth, this.mBaseHeight);

		// The window rect starts at docTop and keeps mBaseHeight as its bottom, so the searchable
		// area is shorter than the canvas by docTop.
		Rect cRect = new Rect(0, docTop,
				this.mBaseWidth, this.mBaseHeight);

        this.mBookView.setWindowRect(cRect);
        this.mBookView.startSearchBody();

    }

    /**
	 * テキスト選択モードを開始します。
	 * @param selectedMaxLength 選択できる最大文字数
	 * @param selectedMode 選択モード
	 */
	public void startSelectMode(int selectedMaxLength,int selectedMode) {
		if (this.mBookView == null || !this.isShowingBook() || !this.isDisplayFlowBodyOrWord()) {
			return;
		}

		// The status is captured before select mode starts, so checkCoreStateChange can compare
		// against it and notify any transition.
		int oldStatus = this.getBookViewStatus();
		this.mScrollLayout.setScrollable(false);

		this.mBookView.startSelectMode(selectedMaxLength, selectedMode);

		if (this.mRestoreBookData != null) {
			this.mRestoreBookData.setSelectMaxLength(selectedMaxLength);
			this.mRestoreBookData.setSelectMode(selectedMode);
		}

		this.checkCoreStateChange(oldStatus);
	}

    /**
     *  XmdfViewer及びWindow Rectを更新する。
     *  <br/>
     * @param width
     * @param height
     */
    public void updateCanvasAndWindowRect(final int width, final int height) {
        // Zero or negative sizes are ignored, so the last valid base size stays in use.
        if (this.mBookView == null || width <= 0 || height <= 0) {
        	// サイズが不正な場合は更新しない
            return;
        }

        // While body search is active, the canvas and window rect are left unchanged, so the
        // search area set by startSearchBody is preserved.
        if (this.isSearchBody()) {
            // 本文検索中は更新しない
            return;
        }

        this.mXmdfSurfaceView.reloadCanvasSizeBySize(width,height);

        final Rect rect = new Rect(0, 0, width, height);
        this.mBookView.setWindowRect(rect);
        // The base size is stored only after a successful update, and startSearchBody reuses it.
        this.mBaseWidth = width;
        this.mBaseHeight = height;
    }

    /**
     * しおり表示用の幅を返す
     * @return 幅
     */
    public int width() {

    	return this.mScrollLayout.getWidthForBookmark();
    }

    /** Xmdf例外の通知を受け取るインターフェース */
    public interface OnXmdfExceptionListener {

    	/** Xmdf例外の通知 */
    	public void onXmdfException(Exception exception);
    }

    /** リソース取得要求を受け取るインターフェース */
    public interface OnRequestResourceListener {

    	/** BODY選択コンテキストメニュー「コピー」のリソース */
    	public int getTextCopyResource();

    	/** 動画再生中のストップ時表示のリソース */
    	public int getMovieStopResource();

    	/** 動画再生中のリトライ時表示のリソース */
    	public int getMovieRestartResource();

    	/** 動画再生中のストップボタンの表示 */
    	public int getMovieStopIcon();

    	/** 動画再生中のリトライボタンの表示 */
    	public int getMovieRestartIcon();

    	/** テキスト検索のヒントの表示 */
    	public int getSearhHintResource();

    	/** テキスト検索の結果なしの表示 */
    	public int getNotSearchResultListener();

    	/** 例外のダイアログのボタンのリソース */
    	public int getExceptionDialogButtonResource();

    	/** 例外のダイアログのメッセージのリソース */
    	public int getExceptionDialogMessageResource();
    }

    /** 照明情報の通知を受け取るインターフェース */
    public interface OnRequestBackLightListener {

    	/** 照明状態のリスナーを取得するメソッド */
    	public BackLightListenerImpl getBackLightListener();
    }

    /** コアの状態の通知を受け取るインターフェース */
    public interface OnXmdfCoreStateListener {
	    /**
	     * State codes passed to onChange. Their values run from 0 through 6.
	     */
	    public final static byte STATE_OPENED = 0;			//  BookViewオープン

	    public final static byte STATE_AREA_COPY_START = 1; //  BookViewエリアコピー開始
	    public final static byte STATE_AREA_COPY_END = 2; 	//  BookViewエリアコピー終了

	    public final static byte STATE_SEARCH_RESULT = 3; 	//  検索終了

	    public final static byte STATE_COMIC_PAGE = 4;		//  コミックページ表示

	    public final static byte STATE_INDEX = 5; // インデックス

       	public final static byte STATE_BOOKINFO = 6;		//  BookInfo取得

    	/**
    	 * OnXmdfCoreStateListenerの状態通知
    	 * @param state 状態
    	 * @param detail 詳細
    	 */
    	public void onChange(byte state, boolean detail);
    }

    /** ダイアログ表示要求を受け取るインターフェース */
    public interface OnShowDialogListener {

    	/** inputDialog 表示要求
    	 * @param dialog Dialog
    	 */
    	public void showInputDialogListener(Dialog dialog);

    	/** 検索結果なしダイアログ 表示
    	 * @param dialog Dialog*/

    	public void showNotSearchResultDialogListener(Dialog dialog);

    }

    /** ページ位置の保存要求を受け取るインターフェース */
    public interface OnSaveJumpPageListener {

    	/** ページ位置の保存要求 */
    	public void saveStateListener(int state, BookMark bookMark);
    }

	/**
	 * 長押し位置のマーカーまたは文字を選択する処理のクラス
	 */
	public class KeyClickForMarker implements Runnable {

		/** 更新後の座標記憶*/
		private int mCalcX, mCalcY;

		/** Viewからのタッチ座標記憶 */
		private int mX, mY;

		/**
		 * The argument is ignored, and this constructor behaves the same as the private
		 * no-argument one.
		 */
		public KeyClickForMarker(int unused) {
			this();
		}

		private KeyClickForMarker() {
		}

		@Override
		public void run() {
			if(XmdfUIBase.this.getBookViewStatus() != 1){
				return;
			}
			if( XmdfUIBase.this.isShowingComicKoma() || XmdfUIBase.this.isSearchBody()){
				//コミックのコマ表示中か本文検索中は、何もせずに終了する
				return;
			}
			if (mScrollLayout.isOnPageEffect() || mScrollLayout.isScalingText()) {
				//ページ切り替え中またはテキスト拡縮中は処理を終了
				return;
			}

			int lastKeepTempo = 10;
			// 長押し位置の周囲をレベルごとに探索する
			for (int j = 0; j <= lastKeepTempo; j++) {
				// The direction is read again on every level, and it picks the offset table that
				// matches the current text direction.
				boolean isForward = XmdfUIBase.this.getFontInfo().getDirection();
				int[][] offsetVector;
				// This is always true inside the loop, so the throw below cannot be reached. The
				// check keeps the level inside the bounds of the offset tables, which must have at
				// least 11 levels each.
				if (0 <= j && lastKeepTempo >= j) {
					if (isForward) {
						offsetVector = DeviceUtil.forwardTable[j];
					} else {
						offsetVector = DeviceUtil.backwardTable[j];
					}
				} else {
					throw new IllegalArgumentException(
							"!!! illegal level : " + j + " !!!");
				}
				for (int i = 0; i < offsetVector.length; i++) {
					// Offsets with a negative component are skipped, so only entries with both
					// components zero or positive are tried.
					if (offsetVector[i][0] >= 0 && offsetVector[i][1] >= 0) {
						if (selected(offsetVector[i][0], offsetVector[i][1])) {
							return;
						}
					}

				}
			}
		}

		private boolean selected(int x, int y) {
			mCalcX = mX + x;
			mCalcY = mY + y;
			Point pos = new Point(mCalcX, mCalcY);

			PointerStatusInfo stsInfo = XmdfUIBase.this.mBookView.getPoinerController().getPointerStatus(pos);
			// 現在選択されたマーカーの値を取得
			XmdfUIBase.this.mMarkInfo = XmdfUIBase.this.mBookView.getMarkController().getUserMarkPos(pos.x, pos.y);
			if (XmdfUIBase.this.mMarkInfo != null) {
				selectedMarker(pos);
				return true;
			} else {
				// A character can be selected when any of the flag bits 0x1, 0x20, 0x40 or 0x80 is
				// set in the object type. Line 561 then rules out any position that also has bit
				// 0x4 set.
				boolean canSelectChar = ((stsInfo.getObjectType() & 1L) == 1L)
						|| ((stsInfo.getObjectType() & 0x40L) == 0x40L)
						|| ((stsInfo.getObjectType() & 0x20L) == 0x20L)
						|| ((stsInfo.getObjectType() & 0x80L) == 0x80L);
				canSelectChar &= (stsInfo.getObjectType() & 4L) != 4L;
				if (canSelectChar) {
					selectedChar(pos);
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * キャラクタ選択時の処理
		 *
		 * @param pos
		 *            長押し時の位置
		 */
		private void selectedChar(Point pos) {
			// The long-press start point is recorded before select mode starts, and the character
			// selection state is set to 1 before setZoomViewDirection reads it.
			XmdfUIBase.this.mIsLongToutch = true;
			// 長押し開始位置を保持
			XmdfUIBase.this.mTouchStartPoint = pos;

			XmdfUIBase.this.setRequestCurrentPageRefresh();

			// 選択文字列取得用にリスナーを設定
			XmdfUIBase.this.mXmdfSurfaceView.setSelectedStringChangeListener(XmdfUIBase.this.mPartialZoomView);

			// 押しボタンに関与しないようにする
			XmdfUIBase.this.mBookView.getPoinerController().changePenKeyStatus(false);

			// 選択処理を開始する
			XmdfUIBase.this.startSelectMode(1000, 33);

	        // 文字選択の状態を設定
	        XmdfUIBase.this.setCharSelState(1);

            XmdfUIBase.this.setZoomViewDirection();

			// 長押し位置を文字選択する為に処理
			XmdfUIBase.this.mBookView.getPoinerController().pressPointer(pos);

			// ルーペ表示
			XmdfUIBase.this.showZoomView(mX, mY);

			// バックアップ領域の解放
			XmdfUIBase.this.mBackupMarkInfo = null;

		}

		/**
		 * マーカー選択時の処理
		 *
		 * @param pos
		 *            長押し時の位置
		 */
		private void selectedMarker(Point pos) {
			XmdfUIBase.this.mIsLongToutch = false;
			// 選択領域を取得
			XmdfUIBase.this.mCharSelData = XmdfUIBase.this.mBookView.getMarkController()
					.getMarkRect(XmdfUIBase.this.mMarkInfo);

			// Takes a field-by-field copy of the marker before clearUserMark removes it from the
			// view. selectedChar sets this backup to null.
			XmdfUIBase.this.mBackupMarkInfo = new MarkInfo(XmdfUIBase.this.mMarkInfo.getFlowID(),
					XmdfUIBase.this.mMarkInfo.getFlowIndex(), XmdfUIBase.this.mMarkInfo.getStartOffset(),
					XmdfUIBase.this.mMarkInfo.getEndOffset(), XmdfUIBase.this.mMarkInfo.getMarkString(),
					XmdfUIBase.this.mMarkInfo.getMarkPosRate(), XmdfUIBase.this.mMarkInfo.getMarkColor(),
					XmdfUIBase.this.mMarkInfo.getMarkPermitType());

			// A thumb icon is enabled only when neither bit 0x2 nor 0x4 is set in the adjust
			// value. For example, an adjust value of 2 disables the icon, while 1 or 8 leaves it
			// enabled.
			XmdfUIBase.this.mIsThumbStartIconEnable = (XmdfUIBase.this.mCharSelData.getAdjust_start_mark() & 6) == 0;
			XmdfUIBase.this.mIsThumbEndIconEnable = (XmdfUIBase.this.mCharSelData.getAdjust_end_mark() & 6) == 0;
			// マーカーを消す
			XmdfUIBase.this.mBookView.getMarkController().clearUserMark(XmdfUIBase.this.mMarkInfo);

			// マーカーモデル取得
			try {
				// If the database lookup fails, both the marker info and the old model are cleared
				// and the method returns early. By then the user mark has already been cleared
				// from the view, and select mode has not started.
				XmdfUIBase.this.mOldModel = ReaderDatabase.getInstance().getMarker(
						XmdfUIBase.this.mMarkInfo.getStartOffset(),
						XmdfUIBase.this.mMarkInfo.getEndOffset(),
						XmdfUIBase.this.mViewerContents.getTitleID(),
						XmdfUIBase.this.mViewerContents.getVolNo());
			} catch (BookmarkException ex) {
				ex.getMessage();
				Logger2.logError();
				XmdfUIBase.this.mMarkInfo = null;
				XmdfUIBase.this.mOldModel = null;
				return;
			} catch (Exception ex) {
				ex.getMessage();
				Logger2.logError();
				XmdfUIBase.this.mMarkInfo = null;
				XmdfUIBase.this.mOldModel = null;
				return;
			}

			// 選択文字列取得用にリスナーを設定
			XmdfUIBase.this.mXmdfSurfaceView.setSelectedStringChangeListener(XmdfUIBase.this.mPartialZoomView);

			// 押しボタンに関与しないようにする
			XmdfUIBase.this.mBookView.getPoinerController().changePenKeyStatus(false);

			// 選択処理を開始する
			XmdfUIBase.this.startSelectMode(1000, 33);

			//自動選択処理
			Point p = new Point(XmdfUIBase.this.mCharSelData.getStart_x(), XmdfUIBase.this.mCharSelData
					.getStart_y());

			// Pressing at the marker's start and then extending to its end re-creates the old
			// marker range as an active selection. After this call, mCharSelData holds the updated
			// result from changeCharSel.
			XmdfUIBase.this.mBookView.getPoinerController().pressPointer(p);
			XmdfUIBase.this.mCharSelData = XmdfUIBase.this
					.mBookView.getMarkController().changeCharSel(false, XmdfUIBase.this.mCharSelData.getEnd_x(),
							XmdfUIBase.this.mCharSelData.getEnd_y());

			// 状態を 選択中に設定
			XmdfUIBase.this.setCharSelState(2);

			if (XmdfUIBase.this.mOnShowThumbListener != null) {
				XmdfUIBase.this.mOnShowThumbListener.showListener(XmdfUIBase.this.mCharSelData,
						XmdfUIBase.this.mIsThumbStartIconEnable, XmdfUIBase.this.mIsThumbEndIconEnable);
			}
			// マーカー選択時のメニュー生成処理
			XmdfUIBase.this.mOnShowMarkerSelectedContextMenuListener
					.showListener(XmdfUIBase.this.mCharSelData);

			XmdfUIBase.this.mIsMarkerSelected = true;
		}

		/**
		 * 長押し時の位置を セットします
		 * @param e イベント
		 */
		public void setPosition(MotionEvent e) {
			// The touch coordinates are truncated to int. The computed position is reset to the
			// touch point, so it is valid before run offsets it.
			this.mX = (int) e.getX();
			this.mY = (int) e.getY();
			this.mCalcX = this.mX;
			this.mCalcY = this.mY;
		}

	}

    /**
     * サムネイルイベントをView側に通知するインターフェース
     *
     */
    public interface OnShowThumbListener{

    	/**
    	 * サムネイルイベントを通知するためのメソッド
    	 * @param charSelResult 選択情報
    	 * @param isDisableStart 始点アイコン選択可否
    	 * @param isDisableEnd 終点アイコン選択可否
    	 */
    	public void showListener(PointerInfo charSelResult,boolean isDisableStart,boolean isDisableEnd);

    	/**
    	 * サムネイル削除イベントを通知するためのメソッド
    	 */
    	public void hideListener();
    }

    /**
     * コンテキストメニュー表示イベントをView側に通知するインターフェース
     *
     */
    public interface OnShowContextMenuListener{

    	/**
    	 * コンテキストメニュー表示要求
    	 * @param charSelResult 選択情報
    	 */
    	public void showListener(PointerInfo charSelResult);

    	/**
    	 * コンテキストメニュー非表示要求
    	 */
    	public void hideListener();

    	/**
    	 * コンテキストメニュー表示されているか
    	 * @return コンテキストメニュー表示されているか
    	 */
    	public boolean isShown();
    }
 }
