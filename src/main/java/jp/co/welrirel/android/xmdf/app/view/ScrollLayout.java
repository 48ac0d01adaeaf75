/*
 * Hosts the reader's page display as a FrameLayout that stacks a page-turn effect view under a
 * vertical and a horizontal scroller, and routes touch, gesture and key input among them. A byte
 * layout state moves between forward (static page), scroll and animation. pageUp, pageDown and
 * smoothScroll enter scroll mode, and a finger-up, an idle scroller or a key press returns to
 * forward. updateForwardAnimation plays a TranslateAnimation whose end listener also returns to
 * forward. A page turn runs as a request cycle: the effect view's PageChangeListener records a
 * left or right target, and DrawRequest posts a page key press on a handler. The later
 * DrawComplete call places the new bitmap into the effect's slot through BitmapAddIndex and ends
 * the pending turn. initBookEffect builds the effect controller and renderer from stored settings,
 * and BookViewAdd must be called before any posted draw runnable runs.
 */
package jp.co.welrirel.android.xmdf.app.view;

import render.BaseRenderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.display.DeviceUtil;
import app.display.Logger2;

import app.pagecurl.EffectController;

import app.model.TouchOperation;

import app.prefs.ViewerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;

import jp.telbevo.reader.commonmenu.viewer.ViewerGestureListener;
import jp.telbevo.reader.commonmenu.viewer.PageRequest;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.PageChangeListener;
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookConfig;

import app.pagecurl.SliderMode;
import app.pagecurl.FlipMode;
import app.pagecurl.PageBitmapProvider;
import app.pagecurl.PageCurlRenderer;
import app.pagecurl.PageCurl;
import app.pagecurl.SizeChangeListener;
import app.pagecurl.EffectType;
import app.pagecurl.GestureType;
import app.pagecurl.PageEffect;
import app.pagecurl.PageTurnView;
import app.pagecurl.RenderDelegate;
import app.pagecurl.SlidePageRenderer;
import app.pagecurl.PageQuad;
import app.pagecurl.WipeMode;
import app.pagecurl.PageMoveEvent;

/**
 * XMDFの独自ビューを実装したクラス。
 */

public class ScrollLayout extends FrameLayout {
	/**
	 * Fling direction codes passed to OnFlingListener.onFling; onScrollviewFling only produces
	 * FLING_LEFT (positive x velocity) and FLING_RIGHT (negative x velocity), and always passes -1
	 * as the vertical direction.
	 */
	public static final byte FLING_UP = 0;
	public static final byte FLING_DOWN = 1;
	public static final byte FLING_RIGHT = 2;
	public static final byte FLING_LEFT = 3;
	/**
	 * Values of mLayoutStatus: forward shows the static page and is the only state in which
	 * outside touch and gesture listeners are consulted; scroll lets the scrollers move the back
	 * bitmap; animation blocks further touch and key handling until the TranslateAnimation ends.
	 */
	public static final byte STATE_FORWARD = 0;
	public static final byte STATE_SCROLL = 1;
	public static final byte STATE_ANIMATION = 2;
	/**
	 * Direction codes for updateForwardAnimation; on the cached path the TO_ codes slide the old
	 * image out and the FROM_ codes slide the new one in, and ANIMATION_NON falls to the default
	 * upward slide from the view's height.
	 */
	public static final byte ANIMATION_TO_LEFT = 0;
	public static final byte ANIMATION_FROM_LEFT = 1;
	public static final byte ANIMATION_FROM_TOP = 2;
	public static final byte ANIMATION_TO_TOP = 3;
	public static final byte ANIMATION_TO_RIGHT = 4;
	public static final byte ANIMATION_FROM_RIGHT = 5;
	public static final byte ANIMATION_NON = 6;

	public boolean DRAW_MUTEX = false;	// ドロー処理中の排他用フラグ
	public boolean Book100Page = false;	// 本の100%ページ用フラグ
	public boolean BookZeroPage = false; // 本のZeroページ用フラグ
	/**
	 * Handler created lazily by DrawRequest on the calling thread's looper; it runs
	 * PrevPageRunnable, NextPageRunnable and PageCheck.
	 */
	private Handler  mTestHandler = null;

	/**
	 * Page request targets stored in mPageRequestInfo; they double as DrawRequest codes
	 * (PAGE_CHECK is used only there) and match the BitmapAddIndex slot numbers 0, 1 and 2.
	 */
	public static final int CURRENT_PAGE = 1;
	public static final int LEFT_PAGE = 0;
	public static final int RIGHT_PAGE = 2;
	public static final int PAGE_CHECK = 3;

	/**
	 * Local aliases compared by identity in mPageChangeListener.pageChange.
	 */
	private static final PageMoveEvent PageMovedCancel = PageMoveEvent.EBLPageMovedCancel;
	private static final PageMoveEvent PageMovedDown = PageMoveEvent.EBLPageMovedDown;
	private static final PageMoveEvent PageMovedUp = PageMoveEvent.EBLPageMovedUp;
	private static final PageMoveEvent PageMovedCommit = PageMoveEvent.EBLPageMovedCommit;

    /** ページエフェクトビュー */
	private PageTurnView	mTelbeVoPageEffectView = null;

    /** フォワードのビットマップ */
	private Bitmap mForwardBitmap = null;
	/**
	 * Private copy of the cached page image, used as the back during cached TO_ animations; the
	 * previous copy is recycled before each new one, and releaseAll recycles the last.
	 */
	private Bitmap mLastFowardBitmap = null;

	private static final int LEFT_HIRAKI = 1;
	private static final int RIGHT_HIRAKI = 2;

	public static final int CONTENT_DIRECTION_STANDARD = 0;
	public static final int CONTENT_DIRECTION_VERTICAL_ONLY = 1;
	public static final int CONTENT_DIRECTION_HORIZONTAL_ONLY = 2;

    /** 縦方向にスクロールするビュー */
	private VerticalScroll mScrollView=null;
    /** 横方向にスクロールするビュー */
	private HorizonScroll mHScrollView=null;

    /** 子レイアウト */
	private LinearLayout mLinear=null;
    /** 子レイアウト */
	private LinearLayout mHLinear=null;

    /** 背面のビットマップ */
	private Bitmap mBackBitmap = null;
	/** ハンドラ */
	private Handler mHandler = null;
	/**  OnScrollLayoutListener リスナ */
	private OnScrollLayoutListener mOnScrollLayoutListener=null;
	/**  Ui Status Listener */
	private UiStatusListener mUiStatusListener = null;
	/**  OnFlingListener リスナ */
	private OnFlingListener mOnFlingListener=null;
	/**  OnTouchListener リスナ */
	private OnTouchListener mOnTouchListener=null;
	/**  OnGestureListener リスナ */
	private GestureDetector.OnGestureListener mOnGestrueListener = null;
	/**  OnDoubleTapListener リスナ */
	private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
	/**  移動アニメーション */
	private TranslateAnimation mTranslate=null;
	/** 例外発生リスナ */
	private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;
	/** サイズ変更リスナ */
	private SizeChangeListener mOnSizeChangedListener = null;
	/** 現在のレイアウトステータス */
	private byte mLayoutStatus=STATE_FORWARD;

	/**
	 * In milliseconds, as TranslateAnimation.setDuration takes; setForwardAnimationTime replaces
	 * it.
	 */
	private static final int DEFAULT_ANIMATION_TIME = 500;	// アニメーション時間のデフォルト値
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	/** アニメーション時間 */
	private int mAnimationTime = DEFAULT_ANIMATION_TIME;

	/** バックのスクロール位置 */
	private int mBackPosition = 0;

	/** サーフェスパラメータ */
	private static final FrameLayout.LayoutParams DEFAULT_SURFACE_PARAMS = new FrameLayout.LayoutParams(1, 1);

	/** 前面のサーフェストレイアウトパラメータ */
	private static final FrameLayout.LayoutParams FORWARD_LAYOUT_PARAM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/** 縦スクロールのレイアウトパラメータ */
	private static final FrameLayout.LayoutParams VERTICAL_LAYOUT_PARAM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/** 横スクロールのレイアウトパラメータ */
	private static final FrameLayout.LayoutParams HORIZON_LAYOUT_PARAM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/** システムジェスチャー除外領域 */
	List<Rect> exclusionRects;

	/** 文字サイズ変更開始時のイベント */
	private MotionEvent mActionDownEvent;

	/** 文字サイズ変更中の場合、真 */
	private boolean mIsScalingText;

	/** 文字サイズ変更開始時の2点間距離 */
	private int mOldRange;

	/** 文字サイズ変更用の本文ビットマップ */
	private Bitmap mScalableBody;

	/** ジェスチャー処理前の状態保存用 */
	private int mLastAction = MotionEvent.ACTION_UP;

	/** 初期化済みの場合、真 */
	private boolean mIsInitialized = false;

	/** スクロールの状態が変化途中にあるか */
	private boolean mIsChangeScrollState = false;

	/** フォワード画面を縦方向に並べる場合は偽、
	 * フォワード画面を横方向に並べる場合は真 */
	private boolean mIsHorizontal = false;

	/** フォワード画面の並べ方のリクエストを一時的に保持する。 */
	private boolean mLastRequestDirection = false;

	/** スクロールの可能/不可能 */
	private boolean mEnableScroll = false;

	/** 画像モードの場合は真 */
	private boolean mIsEnableSingleImgViewMode = false;

	/** ページ送り処理要求情報 */
	private boolean mPageCommitInfo = false;

	/** BookViewクラス */
	private BookView mBookView = null;

	/** コミット差分用ページ用変数 */
	private int mPageRequestInfo = CURRENT_PAGE;

	/** ページ送り処理・非ページ送り処理判別用変数 */
	private int mNonScroll = 0;

	/** ページ送り・戻り中はフラグをONにしてコールバック到着を待つ */
	private boolean mPageChangeRequest = false;

	/** 文字列選択からページ送り処理を行ったかを判定するフラグ */
	private boolean mIsPageChangeFromScalable = false;

	/** ブックマーク用横幅 */
	private int mWidthForBookmark =0;

	/** 漫画判別フラグ */
	private boolean mIsComic = false;

	/** T_BookConfig */
	private T_BookConfig mBookConfig;
	/**
	 * Run once on the next onSizeChanged through a new Handler and then cleared; set by
	 * setNavigationRuunable.
	 */
	private Runnable mRunnable = null;

	/**
	 * The size listener runs only when the effect view's current size differs from the new one, as
	 * on the first layout when the effect view still reports 0 by 0. The pending navigation
	 * runnable is then posted once. The comic flag, bookmark width, bookmark, page state and
	 * marker list are refreshed from the shared UI object. A redraw follows only when the release
	 * string is exactly "4.2". Any exception goes to the exception listener instead of
	 * propagating.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// 画面サイズが変更された場合はサイズ変更リスナを呼び出す
			if(mTelbeVoPageEffectView.getWidth() != w || mTelbeVoPageEffectView.getHeight() != h) {
				callSizeChangeListener(w, h, oldw, oldh);
			}
			if(mRunnable != null) {
				new Handler().post(mRunnable);
				mRunnable = null;
			}
			mIsComic = AbstractXmdfActivity.getmXmdfUiBase().ComicInfoGet();
			// ブックマークのWidth設定
			Activity mActivity = (Activity)getContext();
			Context context = getContext();
			// The bookmark width comes from the device screen size under the stored viewer
			// setting, not from this view's own width.
			mWidthForBookmark = DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(context), mActivity).width;
			// ブックマークのリフレッシュ
			AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();

			AbstractXmdfActivity.getmXmdfUiBase().refreshCurrentPageState();

			AbstractXmdfActivity.getmXmdfUiBase().getMarkerList();
			AbstractXmdfActivity.getmXmdfUiBase().postRegistMarkerToCore(false);

			if("4.2".equals(android.os.Build.VERSION.RELEASE)) {
				AbstractXmdfActivity.getmXmdfUiBase().redraw();
			}
		} catch (Exception ex) {
			XmdfUIBase.onXmdfException(ex, mOnXmdfExceptionListener);
		}
	}

	/**
	 * サイズ変更リスナを呼び出す
	 * @param w		新しい幅
	 * @param h		新しい高さ
	 * @param oldw	以前の幅
	 * @param oldh	以前の高さ
	 */
	private void callSizeChangeListener(int w, int h, int oldw, int oldh) {
		// Only the first call draws the forward page; mIsInitialized is set even when no scroll
		// layout listener exists yet, so nothing is drawn for a listener attached later.
		if(!mIsInitialized){
			drawForward();
			mIsInitialized = true;
		}
		// Halts a running scroll before listeners see the new size; stopScroll does nothing
		// outside scroll mode.
		stopScroll();
		if(mOnSizeChangedListener != null)
			mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 文字サイズ変更時に表示させるビットマップをセットする
	 * @param scalableBody
	 * @param oldRate
	 */
	private void changeScalableView(Bitmap scalableBody , int oldRate){
		// oldRate is passed through unchanged: onDoubleTap uses 0 when showing a tapped image, and
		// startScaligText uses 1 for the text body.
		AbstractXmdfActivity.getmXmdfUiBase().showScalableView(scalableBody,oldRate);
	}

	/**
	 * スクロール画面に変更します。
	 */
	private void changeToScrollMode(){
		if(mLayoutStatus!=STATE_SCROLL){
			// The listener is asked to draw the back for the current view size before the state
			// can change.
			if(mOnScrollLayoutListener!=null){
				mOnScrollLayoutListener.onDrawBack(getWidth(), getHeight());
			}
			// The switch to STATE_SCROLL happens only if a back bitmap exists at this point, for
			// example one stored through setBack; without one the layout keeps its previous state.
			if(mBackBitmap != null){
				setBackPosition(mBackPosition);
				mLayoutStatus=STATE_SCROLL;
			}
		}
	}

	/**
	 * 送り画面に変更する.
	 */
	private void changeToSingleViewMode(){
		// Forward is left untouched. Scroll reports the scroll distance and redraws the forward
		// page. Animation re-renders the effect and then applies whatever setHorizontal and
		// setBack stored while the animation ran.
		if (mLayoutStatus == STATE_FORWARD) {
			return;
		} else if (mLayoutStatus == STATE_SCROLL) {
			if(mOnScrollLayoutListener!=null){
				Rect rect = new Rect();
				// The Rect is new, so its left and top are 0: horizontally the reported distance
				// is mBackPosition, vertically its negation, for example 300 becomes -300.
				int scrollPos = 0;
				if (mIsHorizontal) {
					scrollPos = mBackPosition - rect.left;
				} else {
					scrollPos = rect.top - mBackPosition;
				}
				mOnScrollLayoutListener.onScrollEnd(scrollPos);
			}
			drawForward();
		} else if (mLayoutStatus == STATE_ANIMATION) {
		    mTelbeVoPageEffectView.renderCurrent();
		}
	   // アニメーション中の場合に,フォワード画面を更新する
	    if(mLayoutStatus == STATE_ANIMATION){
	        // Applies the pending direction and the back bitmap that setBack stored without laying
	        // it out during the animation.
	        updateScrollViewLayout();
	        updateBack(mBackBitmap);
	    }
		// Every branch that passes the first check ends in forward.
		mLayoutStatus = STATE_FORWARD;
	}

	/**
	 * Maps the stored effect setting that initBookEffect reads: 0 wipe, 1 slide, 2 3D; any other
	 * value falls back to wipe.
	 */
	private EffectType convertEffectType(int modelEffect) {

		EffectType block = EffectType.EBLWipe;

		switch (modelEffect) {
		case 0: /* ワイプ */
			block = EffectType.EBLWipe;
			break;
		case 1: /* スライド */
			block = EffectType.ESBLSlider;
			break;
		case 2: /* 3D */
			block = EffectType.EBL3D;
			break;
		default:
			break;
		}

		return block;
	}

	/**
	 * Maps the stored tap setting: 0 none, 1 flick, 2 left/right tap; any other value keeps NONE.
	 */
	private TouchOperation getTapSetting(int nTapSetting) {

		TouchOperation block = TouchOperation.NONE;

		switch (nTapSetting) {
		case 0: /* 無効 */
			block = TouchOperation.NONE;
			break;
		case 1: /* フリック */
			block = TouchOperation.FLICK;
			break;
		case 2: /* LRタップ */
			block = TouchOperation.LRTAP;
			break;
		}

		return block;
	}
    /**
     * 文字サイズ変更用の本文ビットマップを生成する
     */
	private Bitmap createScalableBodyBitmap(){
		// The front page is requested with width and height 0 and copied into a new ARGB_8888
		// bitmap of the same size, so the scaling view owns separate pixels; onTouch recycles this
		// copy if a pinch is abandoned before scaling starts.
		Bitmap drawBitmap = AbstractXmdfActivity.getmXmdfUiBase().getmXmdfSurfaceView().onDrawFront(0, 0);
		Bitmap backBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas temp = new Canvas(backBitmap);
		temp.drawBitmap(drawBitmap, 0, 0, null);
		return backBitmap;
	}

	/**
	 *	背面のビットマップを生成してフォワード画面にセットするメソッド.
	 */
	private void drawForward() {
	    // Nothing happens without a scroll layout listener. Otherwise the effect's current page is
	    // rendered, the listener builds a view-sized back bitmap, and it is installed unless
	    // single image mode is on, in which case only mBackBitmap is updated.
	    if(mOnScrollLayoutListener != null) {
	    	mTelbeVoPageEffectView.renderCurrent();
			mBackBitmap = mOnScrollLayoutListener.onCreateBack(getWidth(), getHeight());
			if (!mIsEnableSingleImgViewMode) {
			    setBack(mBackBitmap);
			}
		}
	}

    /**
     * コンストラクタ
     */
    public ScrollLayout(Context context) {
		// The field initializers for the touch listener, gesture detector and page change listener
		// run right after this super call and before initialize, which depends on them.
		super(context);
		/*初期化処理を行う */
		initialize();
	}

    /**
     * コンストラクタ
     */
	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		/*初期化処理を行う */
		initialize();
	}


		/**
		 *	PageRequestInfoSetメソッド.
		 */
		public void PageRequestInfoSet() {
		    Logger2.trace();
			// Resets the target to the current page unconditionally, unlike the int overload,
			// which refuses while a page change is pending; pageChange uses this on a cancel move.
			mPageRequestInfo = CURRENT_PAGE;
		}

		/**
		 * リクエスト変数の設定をする
		 * @param target : 表示対象(0：左ページ１：現ページ　2:右ページ)
		 */
		public boolean PageRequestInfoSet(int target) {
			//ページ処理中であればリクエストは実行しない
			if(mPageChangeRequest) {
			    // A turn started by pageChange blocks new targets until DrawComplete, cancel or a
			    // cancel move clears mPageChangeRequest; the gesture handlers treat false as
			    // "consume and do nothing".
			    Logger2.trace();
				return false;
			} else {
			    Logger2.trace();
				mPageRequestInfo = target;
				return true;
			}
		}

	/**
	 * スクロールビューを生成し、自身に追加する
	 */
	private void initialize(){
		// The effect view is configured field by field with a fresh PageBitmapProvider, no
		// controller and a RenderDelegate without a renderer, so no turn effect exists until
		// initBookEffect builds one.
		mScrollView = new VerticalScroll(getContext());
		mHScrollView = new HorizonScroll(getContext());
		mLinear = new LinearLayout(getContext());
		mHLinear = new LinearLayout(getContext());
		PageTurnView effectView = new PageTurnView(getContext().getApplicationContext());
		effectView.downX = 0.0F;
		effectView.gestureKind = TouchOperation.FLICK;
		effectView.width = 0.0F;
		effectView.pageBitmaps = new PageBitmapProvider();
		effectView.pageState = null;
		effectView.sizeListener = null;
		effectView.lastMove = null;
		effectView.glRenderer = null;
		effectView.turnEffect = EffectType.EBLNone;
		effectView.viewWidth = 0;
		effectView.viewHeight = 0;
		effectView.originX = 0;
		effectView.originY = 0;
		effectView.pageOffset = 0.0F;
		effectView.lastAction = 0;
		effectView.edgeWidth = 0.0F;
		effectView.forward = false;
		effectView.showAdjacent = false;
		effectView.drawMode = PageEffect.EBLNone;
		RenderDelegate renderDelegate = new RenderDelegate();
		renderDelegate.curlRenderer = null;
		effectView.glRenderer = renderDelegate;
		effectView.setRenderer(renderDelegate);
		effectView.setRenderMode(0);
		mTelbeVoPageEffectView = effectView;
		// mPageChangeListener is already set here because field initializers run before the
		// constructor body.
		mTelbeVoPageEffectView.setPageChangeListener(mPageChangeListener);

		mScrollView.setVerticalFadingEdgeEnabled(false);
		mScrollView.setHorizontalFadingEdgeEnabled(false);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mScrollView.setFocusable(false);

		mHScrollView.setVerticalFadingEdgeEnabled(false);
		mHScrollView.setHorizontalFadingEdgeEnabled(false);
		mHScrollView.setVerticalScrollBarEnabled(false);
		mHScrollView.setHorizontalScrollBarEnabled(false);
		mHScrollView.setFocusable(false);


		// The 1 by 1 params are replaced by FORWARD_LAYOUT_PARAM when addView attaches the view
		// below.
		mTelbeVoPageEffectView.setLayoutParams(DEFAULT_SURFACE_PARAMS);
		// One listener serves all three children and this layout; super is called directly because
		// the public setOnTouchListener override only stores the caller's listener.
		mScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
		mHScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
		mTelbeVoPageEffectView.setOnTouchListener(mOnScrollViewOnTouchListener);
		super.setOnTouchListener(mOnScrollViewOnTouchListener);

		mScrollView.addView(mLinear, VERTICAL_LAYOUT_PARAM);
		mHScrollView.addView(mHLinear, HORIZON_LAYOUT_PARAM);

		// The override below also passes this to both scrollers.
		setScrollContainer(false);

		// FrameLayout draws later children on top, so the effect view lies under the vertical
		// scroller, which lies under the horizontal one.
		addView(mTelbeVoPageEffectView, FORWARD_LAYOUT_PARAM);
		addView(mScrollView, VERTICAL_LAYOUT_PARAM);
		addView(mHScrollView, HORIZON_LAYOUT_PARAM);
		// The values read with keys 20 and 21 feed convertEffectType and getTapSetting in
		// initBookEffect.
		mBookConfig = DaoFactory.getInstance(getContext()).getBookConfig();
	}
	/**
	 * Focus settings go to the children only and are never applied to this layout itself.
	 */
	@Override
    public void setFocusable(boolean focusable) {
		mScrollView.setFocusable(focusable);
		mHScrollView.setFocusable(focusable);
		mTelbeVoPageEffectView.setFocusable(focusable);
	}

	@Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		mScrollView.setFocusableInTouchMode(focusableInTouchMode);
		mHScrollView.setFocusableInTouchMode(focusableInTouchMode);
		mTelbeVoPageEffectView.setFocusableInTouchMode(focusableInTouchMode);
	}

	@Override
	public void setScrollContainer(boolean isScrollContainer) {
		super.setScrollContainer(isScrollContainer);
		mHScrollView.setScrollContainer(isScrollContainer);
		mScrollView.setScrollContainer(isScrollContainer);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the layout sets mIsScalingText, which makes onTouch skip all normal handling;
		// showing it again clears the flag and so ends any pinch in progress.
		mIsScalingText = visibility != View.VISIBLE;
	}

	/** 現在のレイアウトステータスを返す */
	public int getLayoutStatus() {
		return mLayoutStatus;
	}

	/**
	 * OnScrollLayoutListenerのリスナとして利用できるインターフェース.<br>
	 */
	public interface OnScrollLayoutListener{
	    Bitmap onDrawFront(int w, int h);

		/**
		 * 縦方向または横方向にスクロールする背景を生成する必要がある場合このメソッドが呼び出される.
		 * @param w		背景のWidth
		 * @param h		背景のHeight
		 */
		void onDrawBack(int w, int h);

		/**
		 * 縦方向または横方向にスクロールする画面を生成する必要がある場合このメソッドが呼び出される.
		 * @param w		背景のWidth
		 * @param h		背景のHeight
		 * @return		背景
		 */
		Bitmap onCreateBack(int w, int h);

		/**
		 * 縦方向または横方向のスクロール終了時に呼び出される.
		 * @param pos	スクロールした距離
		 */
		void onScrollEnd(int pos);
	}

	/**
	 * UIステータスリスナのリスナとして利用できるインターフェース.<br>
	 */
	public interface UiStatusListener{

		/**
		 * 現在文字列検索中かを問い合わせる
		 * @return	true:検索中/false: 検索中ではない
		 */
		public boolean isTextSearch();

		/**
		 * 画像・Flowモード中かを問い合わせる
		 * @return	true:表示中/false: 表示中ではない
		 */
		public boolean isDisplayFlowBigImage();
	}
	/**
	 * OnFlingListenerのリスナとして利用できるインターフェース.<br>
	 */
	public interface OnFlingListener{
	    /**
	     * isScroll is the result of isMovableVelocity, which is always false; isTopMargin tells
	     * whether a back bitmap exists; isForeEnabled mirrors mEnableScroll; nonScroll carries
	     * mNonScroll. The return value decides whether the gesture detector's onFling stops here.
	     */
	    boolean onFling(boolean isScroll, boolean isTopMargin, boolean isForeEnabled, byte dirX, byte dirY, int nonScroll);
	}

	/**
	 * リスナをセットする
	 * @param l リスナ
	 */
	public void setOnScrollLayoutListener(OnScrollLayoutListener l){
		this.mOnScrollLayoutListener=l;
	}

	/**
	 * フリックリスナをセットする
	 * @param l フリックリスナ
	 */
	public void setOnFlingListener(OnFlingListener l){
		this.mOnFlingListener=l;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l){
		// Only stores the listener; onTouch calls it in forward state, so the View's own listener
		// slot stays bound to the internal dispatcher.
		mOnTouchListener = l;
	}

	/**
	 * ジェスチャーリスナをセットする
	 * @param l ジェスチャーリスナ
	 */
	public void setOnGestureListener(GestureDetector.OnGestureListener l){
		// A listener that also implements OnDoubleTapListener also receives single-tap
		// confirmations and double taps; otherwise those go only to the built-in handling.
		mOnGestrueListener = l;
		mOnDoubleTapListener = null;
		if (l instanceof GestureDetector.OnDoubleTapListener) {
			mOnDoubleTapListener = (GestureDetector.OnDoubleTapListener) l;
		}
	}

	/**
	 * サイズ変更リスナをセットする
	 * @param l サイズ変更リスナ
	 */
	public void setOnSizeChangedListener(SizeChangeListener l){
		mOnSizeChangedListener = l;
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		// Key and context menu listeners go to the effect view, the child on which long clicks are
		// performed.
		mTelbeVoPageEffectView.setOnKeyListener(l);
	}

	@Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l){
        mTelbeVoPageEffectView.setOnCreateContextMenuListener(l);
    }

	/**
	 * 例外発生リスナをセットする。.<br>
	 * @param l 例外発生リスナ
	 */
	public void setXmdfExceptionListener(XmdfUIBase.OnXmdfExceptionListener l){
		mOnXmdfExceptionListener = l;
	}

	/**
	 * ページめくり操作の有効/無効を設定する
	 */
	public void setPageFlippable(boolean flippable){
		// false detaches the internal listener from the three children only; this layout's own
		// touch listener stays attached.
		if(flippable){
			mScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
			mHScrollView.setOnTouchListener(mOnScrollViewOnTouchListener);
			mTelbeVoPageEffectView.setOnTouchListener(mOnScrollViewOnTouchListener);
		}else{
			mScrollView.setOnTouchListener(null);
			mHScrollView.setOnTouchListener(null);
			mTelbeVoPageEffectView.setOnTouchListener(null);
		}
	}

	/**
	 * 最大limitだけスクロールする。
	 */
	public void smoothScroll(int limit){
		// Tries to enter scroll mode first; if no back bitmap exists the state stays as it was,
		// but the scroller for the current direction still moves.
		changeToScrollMode();
		if(mIsHorizontal){
			mHScrollView.smoothScrollBy(limit, 0);
		}else{
			mScrollView.smoothScrollBy(0, limit);
		}
	}

	/**スクロールを停止する */
	public void stopScroll(){
		// Acts only in scroll mode, calling smoothScrollBy with zero distance on the scroller
		// matching the current direction.
		if(mLayoutStatus==STATE_SCROLL){
			if(mIsHorizontal){
				mHScrollView.smoothScrollBy(0, 0);
			}else{
				mScrollView.smoothScrollBy(0, 0);
			}
		}
	}

	/**前へスクロールする */
	public void pageUp(){
		// pageUp and pageDown scroll one page on the active scroller, toward left or up and toward
		// right or down respectively, after trying to enter scroll mode.
		changeToScrollMode();
		if(mIsHorizontal){
			mHScrollView.pageScroll(View.FOCUS_LEFT);
		}else{
			mScrollView.pageScroll(View.FOCUS_UP);
		}
	}

	/**後ろにスクロールする */
	public void pageDown(){
		changeToScrollMode();
		if(mIsHorizontal){
			mHScrollView.pageScroll(View.FOCUS_RIGHT);
		}else{
			mScrollView.pageScroll(View.FOCUS_DOWN);
		}
	}

	/**
	 * ビューがタッチされた場合に利用するOnTouchListener
	 */
	private View.OnTouchListener mOnScrollViewOnTouchListener = new View.OnTouchListener() {
		// Pinch handling runs first, and while mIsScalingText is true every event is consumed
		// there. Otherwise the event goes to the outside listener and possibly the effect view,
		// and then to the gesture detector, with special cases for animation and scroll mode.
		public boolean onTouch(View v, MotionEvent event) {
			// マルチタッチ
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch(action){

				case MotionEvent.ACTION_MOVE:
					if(isScalingText()){
						// 2点タッチでなくなった場合は文字サイズ変更を中止する
						if(event.getPointerCount() < 2){
							// Losing the second finger abandons the pinch: the unused body bitmap
							// is recycled, all pinch state is reset and the move is consumed.
							if(mScalableBody != null && !mScalableBody.isRecycled()){
								mScalableBody.recycle();
							}
							mScalableBody = null;
							mOldRange = 0;
							mActionDownEvent = null;
							mIsScalingText = false;
							return true;
						}
						// Scaling starts only once the fingers spread beyond the starting
						// distance: with a start of 200 px, a move at 230 starts it, while a move
						// at 180 is consumed with no effect because mIsScalingText stays true.
						int newRange = range(event);
						if(mOldRange < newRange){
							// Only the first growing move shows the scaling view; the body bitmap
							// passes to startScaligText and the field is cleared so the abort path
							// cannot recycle it. Later moves reach onTouchEventFromOther with a
							// null origin because mActionDownEvent is cleared below.
							if(mActionDownEvent != null){
								startScaligText(mScalableBody);
								mScalableBody = null;
							}
							boolean result = AbstractXmdfActivity.getmXmdfUiBase().onTouchEventFromOther(v, event, mActionDownEvent);
							mActionDownEvent = null;
							return result;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(isScalingText()){
						// A finger-up or cancel during a pinch is handed over with the event
						// itself as the origin.
						return AbstractXmdfActivity.getmXmdfUiBase().onTouchEventFromOther(v,event,event);
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
                    // Comic-only content never starts a pinch; other content starts one only when
                    // the effect view cannot turn a page and the character selection state is 0.
                    if(AbstractXmdfActivity.getmXmdfUiBase().isComicOnly()){
                        break;
                    }else if (!mTelbeVoPageEffectView.canTurnPage() && AbstractXmdfActivity.getmXmdfUiBase().getCharSelState() == 0) {
                        mIsScalingText = true;
                        // The body snapshot and starting distance are taken at the second
                        // finger-down; the scaling view appears only if the distance later grows.
                        mScalableBody = createScalableBodyBitmap();
                        mOldRange = range(event);
                        // Keeps a copy of the event, which is later handed to
                        // onTouchEventFromOther as the origin.
                        mActionDownEvent = MotionEvent.obtain(event);
                    }
					break;
			}

			// The normal path runs only when neither a pinch nor a hidden layout has set
			// mIsScalingText.
			if(!isScalingText()) {

				try {

				    mBookConfig.read(20);

					Logger2.trace();

					if (mUiStatusListener != null && mUiStatusListener.isTextSearch()) {
						// テキスト検索中は、以下のイベントは処理する必要なし
						return false;
					}
					// A new gesture clears the non-scroll marker, so a value left by DrawComplete
					// does not carry into this gesture's fling.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mNonScroll = 0;
					}
					// The outside touch listener sees events only in forward state, and its return
					// value is ignored.
					if(isEnableTouchListener()) {
						if(mOnTouchListener!=null) {
							mOnTouchListener.onTouch(v, event);
						}
					}

					// ページめくりアニメーション処理を行う
					if (AbstractXmdfActivity.getmXmdfUiBase().getCharSelState() == 0
							&& ((AbstractXmdfActivity)getContext()).getBaseController() != null
							&& !((AbstractXmdfActivity)getContext()).isVisibleViewerMenu()
							&& !AbstractXmdfActivity.getmXmdfUiBase().ComicInfoGet()
					) {
					    // The effect view receives the event only without character selection,
					    // with a base controller present, the viewer menu hidden, non-comic
					    // content and a book view status of 1.
					    final int BOOK_VIEW_STATUS = AbstractXmdfActivity.getmXmdfUiBase().getBookViewStatus();
					    if (BOOK_VIEW_STATUS == 1) {
					        Logger2.trace();
					        mTelbeVoPageEffectView.onTouch(v, event);
					    }

						}

					//アニメーション中は処理を中断する
					if(mLayoutStatus==STATE_ANIMATION){
						// During an animation the event has already reached the outside listener
						// and effect view above but goes no further.
						return true;
					}
					// Recorded for the scroll listener, which returns to forward only when the
					// last action was a finger-up.
					mLastAction = event.getAction();
					// A touch-down while scrolling bypasses the gesture detector and goes to this
					// layout's own onTouchEvent; mIsChangeScrollState makes onScrollViewScroll
					// ignore the first scroll step that follows.
					if(event.getAction() == MotionEvent.ACTION_DOWN && mLayoutStatus == STATE_SCROLL){
						mIsChangeScrollState = true;
						return onTouchEvent(event);
					}else{
						// When the detector does not consume a finger-up in scroll mode, the
						// layout returns to the static page at once.
						if(!mScrollViewGestureDetector.onTouchEvent(event)){
							if (MotionEvent.ACTION_UP == event.getAction() && mLayoutStatus == STATE_SCROLL){
								changeToSingleViewMode();
							}
						}
					}
				} catch (Exception ex) {
					XmdfUIBase.onXmdfException(ex, mOnXmdfExceptionListener);
					return true;
				}
			}

			// Every path that reaches here consumes the event, so parents never receive it.
			return true;
		}
	};

	/**
	 * ScrollView状態変更を受け取るためのリスナ
	 */
	private VerticalScroll.OnScrollListener mScrollViewScrollListener = new VerticalScroll.OnScrollListener() {
		// Registered only while scrolling is enabled; state 0 after a finger-up in scroll mode
		// returns to the static page.
		public void onScrollStateChanged(View v, int scrollState) {
			switch (scrollState) {
			case 0:
				if (mLastAction == MotionEvent.ACTION_UP && mLayoutStatus == STATE_SCROLL)
					changeToSingleViewMode();
			default:
				break;
			}
		}
	};

	/**
	 * アニメーション終了を受け取るためのリスナ
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		// アニメーション終了時に送り画面に戻す
		public void onAnimationEnd(Animation animation) {
			// Acts only if the layout is still animating when the animation ends.
			if (mLayoutStatus == STATE_ANIMATION) {
				changeToSingleViewMode();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * フリックを受け取るためのリスナ
	 */
	private GestureDetector mScrollViewGestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

		// The detector is built in a field initializer, after super(context) has set the context.
		// With any character selection state other than 0 a single tap is not consumed, and state
		// 5 is first reset to 0.
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(AbstractXmdfActivity.getmXmdfUiBase().getCharSelState()!=0) {
				if(AbstractXmdfActivity.getmXmdfUiBase().getCharSelState()==5){
					AbstractXmdfActivity.getmXmdfUiBase().setCharSelState(0);
				}
				return false;
			}

			// While the effect view can turn a page the tap is consumed without action; onScroll
			// and onFling open with the same guard.
			if(mTelbeVoPageEffectView.canTurnPage()) {
				Logger2.trace();
				return true;
			}
			// リクエスト無かったら処理しない
			boolean requestSet = PageRequestInfoSet(CURRENT_PAGE);
		    // PageRequestInfoSet(CURRENT_PAGE) both resets the target and reports whether a turn
		    // is pending; false means a turn is waiting for DrawComplete, so the tap is swallowed.
		    if(!requestSet) {
		    	Logger2.trace();
				return true;
		    }
			Logger2.trace();

			// In forward state the outside double-tap listener may claim the confirmed tap before
			// the effect view sees it.
			if(isEnableTouchListener()) {
				if(mOnDoubleTapListener != null) {
					if(mOnDoubleTapListener.onSingleTapConfirmed(e)){
						Logger2.trace();
						return true;
					}
				}
			}
			// Non-comic taps go to the effect view's onSingleTap; for comics the tap is consumed
			// with no effect.
			if(!AbstractXmdfActivity.getmXmdfUiBase().ComicInfoGet()){
				Logger2.trace();
				return mTelbeVoPageEffectView.onSingleTap(e);
			}else{
				return true;
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			if(isEnableTouchListener()) {
				if(mOnDoubleTapListener != null) {
					if(mOnDoubleTapListener.onDoubleTap(e)){
						return true;
					}
				}
			}

			// When the outside listener does not claim the double tap, an image under the tap
			// point opens in the scalable view at rate 0. Failing that, text content without
			// character selection starts text scaling with a fresh body snapshot.
			Point point = new Point((int)e.getX(),(int)e.getY());
		    Bitmap image = AbstractXmdfActivity.getmXmdfUiBase().getImage(point);
		    if(image!=null){
		        changeScalableView(image , 0);
			    return true;
		    }else{
				if(AbstractXmdfActivity.getmXmdfUiBase().isComicOnly()){
					return false;
				}else if(AbstractXmdfActivity.getmXmdfUiBase().getCharSelState() != 0){
					return false;
				}else{
					// Setting the flag before posting makes onTouch route the rest of this gesture
					// to the pinch path.
					mIsScalingText = true;
					Bitmap scalableView = createScalableBodyBitmap();
					startScaligText(scalableView);
					AbstractXmdfActivity.getmXmdfUiBase().notifyStartDoubleTap(e);
			        return true;
				}
		    }
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// onDoubleTapEvent, onDown, onShowPress and onSingleTapUp only forward to outside
			// listeners in forward state and otherwise return false where a value is returned.
			if(isEnableTouchListener()) {
				if(mOnDoubleTapListener != null) {
					return mOnDoubleTapListener.onDoubleTapEvent(e);
				}
			}

			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					return mOnGestrueListener.onDown(e);
				}
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					mOnGestrueListener.onLongPress(e);
				}
			}
			// After forwarding, the effect view's long click runs only with window focus;
			// onScrollViewLongPress repeats the focus check together with the forward-state
			// condition.
			if (hasWindowFocus()) {
				onScrollViewLongPress(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// リフローの選択状態の更新
			if(AbstractXmdfActivity.getmXmdfUiBase().getCharSelState() == 0){
				AbstractXmdfActivity.getmXmdfUiBase().cancelKeyClickForMarker();
			}

			if(mTelbeVoPageEffectView.canTurnPage()) {
				Logger2.trace();
				return true;
			}
		 // リクエスト無かったら処理しない
			boolean requestSet = PageRequestInfoSet(CURRENT_PAGE);
		    if(!requestSet) {
		    	Logger2.trace();
				return true;
		    }
			Logger2.trace();

			// An outside gesture listener in forward state may take the scroll; otherwise
			// onScrollViewScroll handles it and always returns true.
			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					if(mOnGestrueListener.onScroll(e1, e2, distanceX, distanceY)){
						return true;
					}
				}
			}
			return onScrollViewScroll(e1,e2,distanceX,distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					mOnGestrueListener.onShowPress(e);
				}
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					return mOnGestrueListener.onSingleTapUp(e);
				}
			}

			return false;
		}

		// Claimants are tried in order: the outside gesture listener, then the OnFlingListener
		// through onScrollviewFling, then the effect controller for non-comic content. mNonScroll
		// is reset to 0 whenever a claimant takes the fling or the final branch runs.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if(mTelbeVoPageEffectView.canTurnPage()) {
				Logger2.trace();
				return true;
			}
			// リクエスト無かったら処理しない
			boolean requestSet = PageRequestInfoSet(CURRENT_PAGE);
		    if(!requestSet) {
		    	Logger2.trace();
				return true;
		    }
				Logger2.trace();

			if(isEnableTouchListener()) {
				if(mOnGestrueListener != null) {
					if(mOnGestrueListener.onFling(e1, e2, velocityX, velocityY)){
						Logger2.trace();
						mNonScroll = 0;
						return true;
					}
				}
			}
			// onScrollviewFling also returns true when the fling has no horizontal direction, so
			// such flings stop here.
			if(onScrollviewFling(e1, e2, velocityX, velocityY, mNonScroll)) {
				Logger2.trace();
				mNonScroll = 0;
				return true;
			}
			if(!AbstractXmdfActivity.getmXmdfUiBase().ComicInfoGet()) {
				Logger2.trace();
				mNonScroll = 0;

				// ワイプ系エフェクトの場合のみフリック方向をエフェクトに通知する
				PageTurnView effectView = mTelbeVoPageEffectView;
				boolean handled = true;
				// Only wipe-type effects receive the flick. A positive deltaX (finger moved right)
				// passes EBLRightFlick to the controller's s method and a negative one
				// EBLLeftFlick; zero, a missing controller or any other effect returns false.
				float deltaX = e2.getX() - e1.getX();
				if (deltaX > 0.0F) {
					EffectController controller = effectView.pageState;
					if (controller != null) {
						EffectType effectType = effectView.turnEffect;
						if (effectType == EffectType.EBLWipe || effectType == EffectType.EBL2DWipe) {
							controller.s(GestureType.EBLRightFlick);
						} else {
							handled = false;
						}
					} else {
						handled = false;
					}
				} else if (deltaX < 0.0F) {
					EffectController controller = effectView.pageState;
					if (controller != null) {
						EffectType effectType = effectView.turnEffect;
						if (effectType == EffectType.EBLWipe || effectType == EffectType.EBL2DWipe) {
							controller.s(GestureType.EBLLeftFlick);
						} else {
							handled = false;
						}
					} else {
						handled = false;
					}
				} else {
					handled = false;
				}
			    return handled;
			}else{
				mNonScroll = 0;
				return true;
			}
		}
	});

	/**
	 * Outside listeners are consulted only on the static page, never while scrolling or animating.
	 */
	private boolean isEnableTouchListener(){
		return mLayoutStatus==STATE_FORWARD;
	}

	/**
     * リクエスト変数を取得する
     * @return 表示対象(0：左ページ１：現ページ　2:右ページ)
	 */
	public int PageRequestInfosGet() {
		Logger2.trace();
		return mPageRequestInfo;
	}

	/**
	 * スクロールビューにおいてのフリック処理
	 * @param e1 イベント
	 * @param e2 イベント
	 * @param velocityX X軸方向におけるフリック
	 * @param velocityY Y軸方向におけるフリック
	 */
	private boolean onScrollviewFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY,int nonScroll){

		// -1 means no direction. Horizontal wins unless vertical speed exceeds 1000 times
		// horizontal: vx 0.5 and vy 400 give 500 >= 400, so a positive vx yields FLING_LEFT. A
		// purely vertical fling (vx 0) or a zero velocity keeps -1.
		byte dir = -1;

		if (Math.abs(velocityX )*1000 >= Math.abs(velocityY)) {
			if (0 < velocityX) {
				dir = FLING_LEFT;
			}
			else {
				if (velocityX < 0) {
					dir = FLING_RIGHT;
				}
			}
		}

		// Without a direction the fling counts as handled and the listener is not called.
		if(dir == -1){
			return true;
		}


		// mOnFlingListener must be set before a horizontal fling reaches here, since it is called
		// without a null check.
		return mOnFlingListener.onFling(isMovableVelocity(velocityX, velocityY), mBackBitmap != null,
			mEnableScroll, dir, (byte) -1, nonScroll);
	}

	/**ロングタップ処理 */
	private void onScrollViewLongPress(MotionEvent e){
		if(mLayoutStatus==STATE_FORWARD &&
			hasWindowFocus()){
			mTelbeVoPageEffectView.performLongClick();
		}
	}

	public void openContextMenu(){
	    // Opens the context menu through the effect view's long click, without the state and focus
	    // checks of the long-press path.
	    mTelbeVoPageEffectView.performLongClick();
	}

	/**
	 * スクロール処理を行う
	 * @param e1 ACTION_DOWNのイベント
	 * @param e2 現在のイベント
	 * @param distanceX スクロールするX
	 * @param distanceY スクロールするY
	 * @return 常にtrue
	 */
	private boolean onScrollViewScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY){
		//スクロール不可の場合は無視する
		if(!mEnableScroll){
			// A disabled scroll still reports success, so the gesture listener stops here.
			return true;
		}

		if(mLayoutStatus==STATE_FORWARD){
			// In forward state the scroller is re-aligned to the saved position; isMovableDistance
			// is always false, so a scroll gesture never switches modes here, leaving pageUp,
			// pageDown and smoothScroll as the ways into scroll mode.
			setBackPosition(mBackPosition);
			if(isMovableDistance(distanceX, distanceY)) {
				changeToScrollMode();
			}
		}else if(mLayoutStatus==STATE_SCROLL){

			// Skips the first scroll after a touch-down in scroll mode, which onTouch sent to
			// onTouchEvent instead of the detector.
			if(mIsChangeScrollState){
				mIsChangeScrollState = false;
				return true;
			}
			if(mIsHorizontal){
				// GestureDetector distances are the previous minus the current position, so a
				// positive scrollBy follows a finger moving left or up.
				mHScrollView.scrollBy((int)distanceX, 0);
			}else{
				mScrollView.scrollBy(0, (int)distanceY);
			}
		}
		return true;
	}

	private boolean isMovableVelocity(float velocityX, float velocityY){
		// Negates the fling velocity into a distance with onScroll's sign; the result is always
		// false because isMovableDistance is.
		return isMovableDistance(-velocityX, -velocityY);
	}
	/**
	 * 移動可能か判定処理を行う
	 * @param distanceX X軸の移動要求距離
	 * @param distanceY Y軸の移動要求距離
	 * @return 常にfalse
	 */
	private boolean isMovableDistance(float distanceX, float distanceY){

		return false;
	}

	/**
	 * 2点間の距離を求める
	 * @param event タッチイベント
	 * @return 2点間の距離(2点タッチでない場合は0)
	 */
	private int range(MotionEvent event){
		// Returns 0 for a single pointer. Example: pointers at (0,0) and (30,40) give sqrt(900 +
		// 1600) = 50.
		if(event.getPointerCount() < 2){
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (int) Math.sqrt(y * y + x * x);
	}

	/**
	 * 文字サイズ変更画面の表示を開始する
	 * @param aBitmap 文字サイズ変更用の本文ビットマップ
	 */
	private void startScaligText(final Bitmap aBitmap){
		// A null bitmap cancels scaling. Otherwise the scalable view is shown with rate 1 on a
		// later turn of the shared handler, after the current touch dispatch returns.
		if(aBitmap == null){
			mIsScalingText = false;
			return;
		}
		if(mHandler == null){
			mHandler = new Handler();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				changeScalableView(aBitmap, 1);
			}
		});
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long time) {
		// An exception while drawing a child goes to the exception listener instead of propagating
		// out of the draw pass, and true is then returned.
		try {
			return super.drawChild(canvas, child, time);
		} catch (Exception ex) {
			XmdfUIBase.onXmdfException(ex, mOnXmdfExceptionListener);
		}
		return true;
	}
	/**
	 * 背面のビットマップをセットする。<br>
	 *
	 *@param　bit セットされる背面のビットマップ
	 */
	public void setBack(Bitmap bit){
		// During an animation only the field is stored; changeToSingleViewMode applies it when the
		// animation ends.
		mBackBitmap = bit;
		if(mLayoutStatus != STATE_ANIMATION){
			updateBack(bit);
		}
		return;
	}
	/**
	 * バックのレイアウトを更新する。
	 */
	private void updateBack(Bitmap bit) {
		LinearLayout.LayoutParams params = null;
		// A null bitmap clears the pending skip of the first scroll step. In single image mode the
		// forward update runnable is posted, and it only traces.
		if(bit == null){
			mIsChangeScrollState = false;
		}else if(mIsHorizontal){
			params = new LinearLayout.LayoutParams(bit.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		}else{
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bit.getHeight());
		}

		if(mIsEnableSingleImgViewMode) {
			if(mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.post(mForwardImageViewUpdateRunnable);
		}
	}

	/**
	 * フォワード画面の更新処理
	 */
	private Runnable mForwardImageViewUpdateRunnable = new Runnable() {

		public void run() {
			// 画像表示モードの場合のみ処理
			if (mIsEnableSingleImgViewMode) {
			    Logger2.trace();
			}
		}
	};

	/**
	 * レイアウトの縦横を変更する。
	 * 更新が必要ない場合は、何もしない。
	 */
	private void updateScrollViewLayout(){
		// Acts only when the direction stored by setHorizontal differs; stopScroll then works on
		// the scroller of the new direction, and drawForward rebuilds the back.
		if(mIsHorizontal !=mLastRequestDirection){
			mIsHorizontal=mLastRequestDirection;
			//レイアウトの入れ替え
			stopScroll();
			drawForward();
		}
	}

	/**
	 * 前面画面を更新する
	 */
	public void updateForward(Bitmap forward) {
		// Stores the new front image; only single image mode lays it out immediately.
		mForwardBitmap=forward;
		if(mIsEnableSingleImgViewMode){
			updateBack(mForwardBitmap);
		}
	}

	/**
	 * 前面画面が更新されている場合はアニメーション処理を行う
	 * @param BookGrderImage 前面画面
	 * @param direction アニメーション方向
	 * @param CopyBitmap アニメーション用キャッシュ画像
	 */

	public void updateForwardAnimation(Bitmap BookGrderImage, byte direction, Bitmap CopyBitmap){

		// The resource flag is read on every call; Boolean.parseBoolean yields true only for
		// "true" in any letter case, and any other value selects the uncached path.
		boolean isCache = Boolean.parseBoolean(ResourceBundle.getBundle("jp.telbevo.reader.resources.resources").getString("enableNewXMDFPageScrollAnimation").trim());

        // 画像のみモードの場合はアニメーションはさせない。
        if(mIsEnableSingleImgViewMode){
            updateForward(BookGrderImage);
            return;
        }
		mForwardBitmap=BookGrderImage;

		// 送り画面の場合はアニメーションを行う
		if(mLayoutStatus == STATE_FORWARD){
			mLayoutStatus=STATE_ANIMATION;
			// バックの背景を設定する
			if(isCache){
				// On the cached path, slides toward top, left or right use a private copy of
				// CopyBitmap as the back, recycling the previous copy; other directions and the
				// uncached path use the new front image.
				if(direction == ANIMATION_TO_TOP || direction == ANIMATION_TO_LEFT || direction == ANIMATION_TO_RIGHT){
					if(mLastFowardBitmap != null){
						mLastFowardBitmap.recycle();
						mLastFowardBitmap = null;
					}
					mLastFowardBitmap = Bitmap.createBitmap(CopyBitmap);
					updateBack(mLastFowardBitmap);
				}
				else{
					updateBack(mForwardBitmap);
				}
			}
			else{
				updateBack(mForwardBitmap);
			}

			// 移動アニメーションを生成する
			if (mTranslate == null || mTranslationDirection != direction) {
				mTranslationDirection = direction;
				/*
				 *	TranslateAnimationの引数
				 *	fromXDelta ：移動元位置 X
				 *	toXDelta ：移動先位置 X
				 *	fromYDelta ：移動元位置 Y
				 *	toYDelta ：移動先位置 Y
				 */
				switch (direction) {
				case ANIMATION_TO_LEFT:
					if(isCache){
					    mTranslate = new TranslateAnimation(0, -getWidth(), 0, 0);
					}else{
					    mTranslate = new TranslateAnimation(getWidth(), 0, 0, 0);
					}
					break;
				case ANIMATION_TO_RIGHT:
				    mTranslate = new TranslateAnimation(0, getWidth(), 0, 0);
					break;
				case ANIMATION_FROM_LEFT:
					mTranslate = new TranslateAnimation(-getWidth(), 0, 0, 0);
					break;
				case ANIMATION_FROM_RIGHT:
					mTranslate = new TranslateAnimation(getWidth(), 0, 0, 0);
					break;
				case ANIMATION_TO_TOP:
					if(isCache){
					    mTranslate = new TranslateAnimation(0, 0, 0, -getHeight());
					}else{
					    mTranslate = new TranslateAnimation(0, 0, getHeight(), 0);
					}
					break;
				case ANIMATION_FROM_TOP:
					mTranslate = new TranslateAnimation(0, 0, -getHeight(), 0);
					break;
				default:
					mTranslate = new TranslateAnimation(0, 0, getHeight(), 0);
					break;
				}
				mTranslate.setAnimationListener(mAnimationListener);
			}

			// アニメーション処理時間を設定する
			mTranslate.setDuration(mAnimationTime);

			// アニメーション方向を判定し、各方向にアニメーション処理する
			if(isCache){
			    // Cached FROM_ directions start at once and return; cached TO_ directions start on
			    // a later handler turn; uncached directions start at once.
			    switch (direction) {
			    case ANIMATION_FROM_TOP:
			    case ANIMATION_FROM_LEFT:
			    case ANIMATION_FROM_RIGHT:
			        if (mIsHorizontal) {
			            mHScrollView.startAnimation(mTranslate);
			        }else{
			            mScrollView.startAnimation(mTranslate);
			        }
			        return;
			    }
			}

			if(isCache){
				if(mHandler==null){
					mHandler=new Handler();
				}
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mIsHorizontal){
						    mHScrollView.startAnimation(mTranslate);
						}else{
						    mScrollView.startAnimation(mTranslate);
						}
					}
				});
			}else{
				if(mIsHorizontal){
				    mHScrollView.startAnimation(mTranslate);
				}else{
				    mScrollView.startAnimation(mTranslate);
				}
			}
		}
	}

	/**
	 * ページエフェクトが移動中かどうかを判断する
	 *
	 * @return true:ページエフェクト移動中
	 *         false:ページエフェクト非移動中
	 */
	public boolean isOnPageEffect() {
		return mTelbeVoPageEffectView.canTurnPage();
	}

	/**
	 * フォワード画面を横に並べるか縦に並べるかをセットする。<br>
	 * またアニメーション中に呼び出された場合はフラグのみをセットし、<br>
	 * 復帰時にレイアウトを変更する。
	 * @param h	フォワード画面を横に並べる場合は真
	 * フォワード画面を縦に並べる場合は偽
	 */
	public void setHorizontal(boolean h){
		// The request is always stored; during an animation changeToSingleViewMode applies it when
		// the animation ends.
		mLastRequestDirection=h;
		if(mLayoutStatus==STATE_ANIMATION)return;
		updateScrollViewLayout();
	}

	/**
	 * ScrollLayoutのレイアウト効果がHorizontalに設定されているかを
	 * 問い合わせる
	 * @return true:アプリケーションのレイアウトはHorizontal
	 *         false:アプリケーションのレイアウトはVertical
	 */
	public boolean isHorizontal(){
		return mIsHorizontal;
	}

	/**
	 * スクロールの開始地点を変更する
	 * @param pos スクロール開始地点
	 */
	public void setBackPosition(int pos){
		// Only the scroller for the current direction is moved; the other keeps its position.
		mBackPosition = pos;
		if(!mIsHorizontal){
			mScrollView.scrollTo(0, pos);
		}
		else{
			mHScrollView.scrollTo(pos, 0);
		}
	}

	public void setForwardAnimationTime(int spendTime){
		mAnimationTime = spendTime;
	}

	/**
	 * スクロールの可能/不可能を設定する
	 */
	public void setScrollable(boolean b){
		// Repeated values return early, which also stops the mutual calls with
		// setIsEnableSingleImageViewMode from looping: enabling scroll turns single image mode
		// off, and turning single image mode on disables scroll.
		if(mEnableScroll == b){
			return;
		}else{
			mEnableScroll = b;
		}

		if(b){
			mScrollView.setOnScrollListener(mScrollViewScrollListener);
			mHScrollView.setOnScrollListener(mScrollViewScrollListener);

			// 画像のみモードは無効にする
			setIsEnableSingleImageViewMode(false);
		}else{
			stopScroll();
			mScrollView.setOnScrollListener(null);
			mHScrollView.setOnScrollListener(null);
		}
	}

	/**
	 * 画像のみモードの可否を設定する
	 */
	public void setIsEnableSingleImageViewMode(boolean b) {
		// Single image mode hides the effect view with GONE, so it takes neither space nor
		// touches; leaving the mode shows it again.
		if (mIsEnableSingleImgViewMode == b) {
			return;
		} else {
			mIsEnableSingleImgViewMode = b;
		}

		if (b) {
			// 画像のみモードの場合、テキストスクロールは無効にする
			setScrollable(false);
			mTelbeVoPageEffectView.setVisibility(View.GONE);
		}else{
			mTelbeVoPageEffectView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * スクロール非ページ送り処理を行う
	 */
	public void setNonScroll(int value) {
		// A value of 1 cannot overwrite 2: after DrawComplete stores 2, setNonScroll(1) leaves 2
		// until a touch-down or a fling resets it to 0.
		if (mNonScroll == 2 && value == 1) {
			return;
		}
		mNonScroll = value;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In scroll mode any key returns to the static page and is consumed; during an animation
		// keys are consumed unhandled.
		if(mLayoutStatus == STATE_FORWARD){
			return super.dispatchKeyEvent(event);
		}else if(mLayoutStatus == STATE_SCROLL){
			//スクロール状態で押された場合は、フォワード画面に戻す
			stopScroll();
			changeToSingleViewMode();
			return true;
		}else{
			//何もさせない
			return true;
		}
	}

	public void setUiStatusListener(UiStatusListener l) {
		mUiStatusListener = l;
	}

	// ページの描画をリクエストする
	public void DrawRequest(int pageRequest){
		// DRAW_MUTEX is set and the matching runnable posted: LEFT_PAGE presses page up,
		// RIGHT_PAGE presses page down, PAGE_CHECK refreshes the page limit flags. For
		// CURRENT_PAGE or any other value nothing is posted and DRAW_MUTEX stays true until
		// DrawRequestInfoSet or a later runnable clears it.
		Logger2.trace();
		DRAW_MUTEX = true;	// ドローリクエスト中チェック用Flag
		if(mTestHandler == null) {
			mTestHandler  = new Handler();
		}
		if(pageRequest == LEFT_PAGE) {
			mTestHandler.post(PrevPageRunnable);
		}else if(pageRequest == RIGHT_PAGE) {
			mTestHandler.post(NextPageRunnable);
		}else if(pageRequest == PAGE_CHECK) {
			mTestHandler.post(PageCheck);
		}
	}

	public boolean DrawRequestInfoGet() {
		Logger2.trace();
		return DRAW_MUTEX;
	}

	public void DrawRequestInfoSet() {
		Logger2.trace();
		DRAW_MUTEX = false;
	}

	public Runnable PrevPageRunnable = new Runnable() {
		public void run() {
		    // Requires BookViewAdd to have run. With a closed book it returns and leaves
		    // DRAW_MUTEX set; otherwise it clears the flag and presses the page up key.
		    if(!mBookView.isOpen()) {
				return;
			}
			mBookView.getStatus();
			boolean isProc = DRAW_MUTEX;
			Logger2.trace();
			DRAW_MUTEX = false;
			mBookView.getKeyController().pressPageUpKey(false, true);
		}
	};
	public Runnable NextPageRunnable = new Runnable() {
		public void run() {
		    // Same as PrevPageRunnable, but with the page down key.
		    if(!mBookView.isOpen()) {
				return;
			}
			mBookView.getStatus();
			boolean isProc = DRAW_MUTEX;
			Logger2.trace();
			DRAW_MUTEX = false;
			mBookView.getKeyController().pressPageDownKey(false, true);
		}
	};
	public Runnable PageCheck = new Runnable() {
		public void run() {
			// Refreshes the two limit flags that pageChange and requestDrawNextPage check,
			// BookZeroPage from hasForwardPage and Book100Page from hasBackwardPage; bookmark and
			// marker refreshes are posted only without character selection.
			if(mBookView.isOpen()) {
				DRAW_MUTEX = false;
				BookZeroPage = mBookView.getPageController().hasForwardPage();
				Book100Page = mBookView.getPageController().hasBackwardPage();

				// ページ数チェック
			    boolean msg1 = BookZeroPage;
			    boolean msg2 = Book100Page;
			    Logger2.trace();
			    if(AbstractXmdfActivity.getmXmdfUiBase().getCharSelState() == 0){
                    AbstractXmdfActivity.getmXmdfUiBase().postGetCurrentBookMark();
                    AbstractXmdfActivity.getmXmdfUiBase().postRegistMarkerToCore(false);
                }
			}
		}
	};


	/**
	 * Must be called before any draw runnable runs, since they use mBookView without a null check.
	 */
	public void BookViewAdd(BookView bookView) {
		mBookView = bookView;
	}


	/**
	 *    エフェクトビューに転送するBitmapをセットする
	 *
	 * @param Image		ページの画像情報
	 * @param IndexNo	BitmapのIndex情報
	 * 					(0)戻り
	 * 					(1)通常・初期化
	 * 					(2)送り
	 */
	public void BitmapAddIndex(Bitmap Image, int IndexNo){
		Logger2.trace();
		PageTurnView effectView = mTelbeVoPageEffectView;
		// The effect view's monitor guards the provider and controller updates against other code
		// synchronizing on the same view.
		synchronized (effectView) {
			PageBitmapProvider provider = effectView.pageBitmaps;
			if (provider != null) {
				PageMoveEvent moveEvent;
				// ページ移動中でなければ現ページとしてセットする
				if ((IndexNo == 0 || IndexNo == 2) && (moveEvent = effectView.lastMove) != PageMoveEvent.EBLPageMovedDown
						&& moveEvent != PageMoveEvent.EBLPageMovedUp) {
					// A back or forward image that arrives while the effect's last move is neither
					// down nor up is stored and rendered as the current page; IndexNo becomes 1,
					// so the controller reset below is skipped. Example: a right-page image after
					// a cancel move lands in slot 1.
					provider.setPageBitmap(Image, 1);
					effectView.renderCurrent();
					IndexNo = 1;
				} else {
					provider.setPageBitmap(Image, IndexNo);
				}
				// An image stored in slot 0 or 2 during a move calls the controller's r method and
				// cancels and clears the effect view's timer.
				if (IndexNo == 0 || IndexNo == 2) {
					EffectController controller = effectView.pageState;
					if (controller != null) {
						controller.r();
						Timer timer = effectView.timer;
						if (timer != null) {
							timer.cancel();
							effectView.timer = null;
						}
					}
				}
			} else {
				// Without a provider a new one is created and attached. The image is stored only
				// if the view already has a non-zero size, with resize passed false for 2D effects
				// and true otherwise; at zero size the image is not stored.
				PageBitmapProvider newProvider = new PageBitmapProvider();
				effectView.pageBitmaps = newProvider;
				int width = effectView.viewWidth;
				if (width != 0) {
					int height = effectView.viewHeight;
					if (height != 0) {
						EffectType effectType = effectView.turnEffect;
						if (effectType != EffectType.EBL2DSlider && effectType != EffectType.EBL2DWipe) {
							newProvider.resize(width, height, true);
						} else {
							newProvider.resize(width, height, false);
						}
						effectView.pageState.o(effectView.pageBitmaps);
						effectView.pageBitmaps.setPageBitmap(Image, IndexNo);
						if (IndexNo == 0 || IndexNo == 2) {
							EffectController controller = effectView.pageState;
							if (controller != null) {
								controller.r();
								Timer timer = effectView.timer;
								if (timer != null) {
									timer.cancel();
									effectView.timer = null;
								}
							}
						}
					}
				}
			}
		}
	}



	/**
	 * 描画完了時の処理
	 */
	public synchronized void DrawComplete(Bitmap inputBitmap) {
		// Posts a page limit check first, so the limit flags are refreshed after every draw, and
		// marks mNonScroll as 2.
		DrawRequest(3);

		setNonScroll(2);

		if(true == AbstractXmdfActivity.getmXmdfUiBase().getIsNeedAfterReadingGuidance()){
		    AbstractXmdfActivity.getmXmdfUiBase().displayAfterReadingGuidanceToast();
		    AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(false);
		}

		// After a commit move the image becomes the new current page and the commit flag is
		// cleared; mPageChangeRequest is cleared only in the other branch.
		if(PageCommitInfoGet() == true) {
			//コミット済みの場合は現ページとして描画する
			Logger2.trace();
			BitmapAddIndex(inputBitmap, 1);
			mTelbeVoPageEffectView.renderCurrent();
			PageCommitInfoSet(false);
			AbstractXmdfActivity.getmXmdfUiBase().asyncRefreshCurrentPageState();
		} else {
			// Otherwise the pending turn ends and the image goes to the slot of the requested
			// target: LEFT_PAGE to 0, RIGHT_PAGE to 2, and CURRENT_PAGE or an unknown target to 1
			// with an immediate render.
			mPageChangeRequest = false;
			AbstractXmdfActivity.getmXmdfUiBase().asyncRefreshCurrentPageState();
		    int pageInfo = PageRequestInfosGet();
			switch(pageInfo) {
				case LEFT_PAGE:
				    Logger2.trace();
					BitmapAddIndex(inputBitmap, 0);
					break;
				case CURRENT_PAGE:
				    Logger2.trace();
				    Logger2.trace();
					BitmapAddIndex(inputBitmap, 1);
					mTelbeVoPageEffectView.renderCurrent();
					break;
				case RIGHT_PAGE:
				    Logger2.trace();
					BitmapAddIndex(inputBitmap, 2);
					break;
				default:
				    Logger2.trace();
					BitmapAddIndex(inputBitmap, 1);
					mTelbeVoPageEffectView.renderCurrent();
					break;
			}
		}

		notifyDrawComplete();

	}

	/**
	 * 文字列選択からのページ送りの場合、描画完了を通知する
	 */
	private void notifyDrawComplete() {
		// Notifies the UI once for each requestDrawNextPage call that passed its checks.
		if (mIsPageChangeFromScalable) {
			mIsPageChangeFromScalable = false;
			AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
		}
	}

	   /**
     * キャッシュ画像を現ページとして描画する。
     */

    public void drawCache(Bitmap CacheBitmap){
        // Same result as a CURRENT_PAGE draw completion, without the request and commit
        // bookkeeping.
        BitmapAddIndex(CacheBitmap, 1);
        mTelbeVoPageEffectView.renderCurrent();
    }

	public boolean PageCommitInfoGet() {
		Logger2.trace();
		return mPageCommitInfo;
	}

	public void PageCommitInfoSet(boolean request) {
	    Logger2.trace();
	    mPageCommitInfo = request;
	}

	/**
	 * Direction that mTranslate was built for; updateForwardAnimation compares it to decide
	 * whether to reuse the animation.
	 */
	private byte mTranslationDirection;

	public int getWidthForBookmark() {
		return mWidthForBookmark;
	}

	public void setNavigationRuunable(Runnable run) {
	    mRunnable = run;
	}
	public boolean isComic(){
	    return mIsComic;
	}
	public boolean isScalingText(){
	    return mIsScalingText;
	}

	public int getSurfaceWidth() {
		return mTelbeVoPageEffectView.getWidth();
	}
	public int getSurfaceHeight() {
		return mTelbeVoPageEffectView.getHeight();
	}

	public PageTurnView getTelbeVoPageEffectView() {
		return mTelbeVoPageEffectView;
	}

	// エフェクトの描画処理
	public void drawEffect(){
		mTelbeVoPageEffectView.renderCurrent();
	}

	/**
	 * Unless the provider is mid-swap, its three canvases are dropped and its bitmaps recycled; in
	 * both cases the provider is detached from the effect view and the controller's o method
	 * receives null. BitmapAddIndex or initBookEffect later creates a fresh provider.
	 */
	public void clearEffectBitmap() {
		PageTurnView effectView = mTelbeVoPageEffectView;
		PageBitmapProvider provider = effectView.pageBitmaps;
		if (provider != null) {
			Bitmap[] bitmaps = provider.bitmaps;
			if (!provider.swapping) {
				Canvas[] canvases = provider.canvases;
				canvases[0] = null;
				canvases[1] = null;
				canvases[2] = null;
				if (bitmaps[0] != null) {
					bitmaps[0].recycle();
				}
				if (bitmaps[1] != null) {
					bitmaps[1].recycle();
				}
				if (bitmaps[2] != null) {
					bitmaps[2].recycle();
				}
			}
			effectView.pageBitmaps = null;
			EffectController controller = effectView.pageState;
			if (controller != null) {
				controller.o(null);
			}
		}
		System.gc();
	}
	public void releaseAll(){
		// Recycles the back, front and cached animation bitmaps and clears the fields; bitmaps
		// that callers passed in through setBack or updateForward are recycled too, so callers
		// cannot draw them afterward.
		if(mBackBitmap != null){
			mBackBitmap.recycle();
			mBackBitmap = null;
		}
		if(mForwardBitmap != null){
			mForwardBitmap.recycle();
			mForwardBitmap = null;
		}
		if(mLastFowardBitmap != null){
			mLastFowardBitmap.recycle();
			mLastFowardBitmap = null;
		}
		System.gc();
	}

	/**
	 * 文字列選択からページ送り処理をリクエストする
	 */
	public void requestDrawNextPage(int indexNo){
		// && binds tighter than ||, so the request is refused for LEFT_PAGE while BookZeroPage is
		// false, for RIGHT_PAGE while Book100Page is false, and for any other index such as
		// CURRENT_PAGE (1).
		if (indexNo == LEFT_PAGE && !BookZeroPage || indexNo == RIGHT_PAGE && !Book100Page || indexNo != LEFT_PAGE && indexNo != RIGHT_PAGE) {
			mIsPageChangeFromScalable = false;
		}else{
			// Once accepted, the target is stored (unless a turn is pending), the key press is
			// posted, and the flag makes the next DrawComplete notify the UI.
			PageRequestInfoSet(indexNo);
			DrawRequest(indexNo);
			AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();
			AbstractXmdfActivity.getmXmdfUiBase().postGetCurrentBookMark();
			mIsPageChangeFromScalable = true;
		}
	}

	/**
	 * エフェクト付きでページをめくる
	 */
	public void turnPageWithEffect(PageRequest request){
		// Requests are compared by identity; any other value, or a missing controller, does
		// nothing.
		if(PageRequest.LEFT_PAGE_REQUEST == request){
			EffectController controller = mTelbeVoPageEffectView.pageState;
			if(controller != null){
				controller.s(GestureType.EBLLeftSingleTap);
			}
		}else if(PageRequest.RIGHT_PAGE_REQUEST == request){
			EffectController controller = mTelbeVoPageEffectView.pageState;
			if(controller != null){
				controller.s(GestureType.EBLRightSingleTap);
			}
		}
	}

	/**
	 * ダミーのタッチイベントをエフェクトビューに送り、ページをめくらせる
	 * @return ページをめくらなかった場合はfalse
	 */
	public boolean createDummyTouchEvent(MotionEvent event, Display display){
        int leftTouch;
        int rightTouch;

        // Only a move event while the effect cannot turn a page produces a synthetic tap; any
        // other event returns true without action.
        if(event.getAction() == MotionEvent.ACTION_MOVE && mTelbeVoPageEffectView.canTurnPage() == false){
            // When the stored effect setting is nonzero (convertEffectType maps 0 to wipe), a
            // positive Y or X taps left and anything else taps right. With 0, a positive Y taps
            // left, a negative Y taps right, and 0 taps nothing and returns false.
            if (mBookConfig.read(20) != 0) {
                if((event.getY() > 0) || (event.getX() > 0)) {
                    leftTouch = 1;
                    rightTouch = 0;
                }else {
                    leftTouch = 0;
                    rightTouch = 1;
                }
            }else{
                if((event.getY() > 0)) {
                    leftTouch = 1;
                    rightTouch = 0;
                }else if((event.getY() < 0)) {
                    leftTouch = 0;
                    rightTouch = 1;
                }else {
                    leftTouch = 0;
                    rightTouch = 0;
                }
            }
            if(leftTouch != 0) { // 画面左外側をタッチする
                // Presses just outside the left edge at x -10, y 10 with a down, move and up
                // sequence, then confirms it with onSingleTap on the up event.
                MotionEvent dummyDownEvent = MotionEvent.obtain(1, 0, MotionEvent.ACTION_DOWN, -10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyDownEvent);
                MotionEvent dummyMoveEvent = MotionEvent.obtain(1, 1, MotionEvent.ACTION_MOVE, -10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyMoveEvent);
                MotionEvent dummyUpEvent = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, -10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyUpEvent);
                mTelbeVoPageEffectView.onSingleTap(dummyUpEvent);
                dummyUpEvent.recycle();
            }else if(rightTouch != 0){ // 画面右外側をタッチする
                Point point = new Point();
                display.getSize(point);
                // The right-side tap is placed at the display width plus 10.
                MotionEvent dummyDownEvent = MotionEvent.obtain(1, 0, MotionEvent.ACTION_DOWN, point.x + 10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyDownEvent);
                MotionEvent dummyMoveEvent = MotionEvent.obtain(1, 1, MotionEvent.ACTION_MOVE, point.x + 10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyMoveEvent);
                MotionEvent dummyUpEvent = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, point.x + 10, 10 , 0);
                mTelbeVoPageEffectView.onTouch(mTelbeVoPageEffectView, dummyUpEvent);
                mTelbeVoPageEffectView.onSingleTap(dummyUpEvent);
                dummyUpEvent.recycle();
            }
            if(leftTouch == 0 && rightTouch == 0){
                return false;
            }
        }
        return true;
    }

	/**
	 * 設定に応じてページめくりエフェクトを初期化する
	 */
	public void initBookEffect(boolean isRequestReset) {
		// The target is reset only on request, and the reset is refused while a turn is pending.
		if (isRequestReset) {
	        PageRequestInfoSet(CURRENT_PAGE);
	    }
	    EffectType effectsType = convertEffectType(mBookConfig.read(20));
		TouchOperation tapSetting = getTapSetting(mBookConfig.read(21));
        boolean readingDirection = DaoFactory.getInstance(getContext()).getBookConfig().read().getDirection();
		// displayType is 2 for a vertical direction and 1 otherwise; spread is 2 only for a
		// horizontal spread. Example: horizontal with isSpread true gives displayType 1 and spread
		// 2, while vertical always gives spread 1.
		int displayType = AbstractXmdfActivity.getmXmdfUiBase().isVerticalDirection(readingDirection) ? 2 : 1;
		int spread = ((displayType == 1) && AbstractXmdfActivity.getmXmdfUiBase().isSpread(readingDirection)) ? 2 : 1;
		PageTurnView effectView = mTelbeVoPageEffectView;
		PageEffect book1256Type = PageEffect.EBLXMDF;
		Logger2.trace();
		// A missing provider is recreated as in BitmapAddIndex; it is handed to the controller
		// here only when the effect type is unchanged, since a changed type builds a new
		// controller below that also receives the provider.
		if (effectView.pageBitmaps == null) {
			PageBitmapProvider provider = new PageBitmapProvider();
			effectView.pageBitmaps = provider;
			int width = effectView.viewWidth;
			if (width != 0) {
				int height = effectView.viewHeight;
				if (height != 0) {
					if (effectsType != EffectType.EBL2DSlider && effectsType != EffectType.EBL2DWipe) {
						provider.resize(width, height, true);
					} else {
						provider.resize(width, height, false);
					}
					EffectController controller = effectView.pageState;
					if (controller != null && effectView.turnEffect == effectsType) {
						controller.o(effectView.pageBitmaps);
					}
				}
			}
		}
		// Direction, draw mode and gesture kind are updated on every call, whether or not the
		// effect changes.
		effectView.directionType = displayType;
		effectView.drawMode = book1256Type;
		effectView.gestureKind = tapSetting;
		// With the same effect type only the controller's q method is called with mode, spread and
		// display type; a changed type tears down the old renderer and builds a new controller and
		// renderer wired into the RenderDelegate.
		if (effectView.turnEffect != effectsType) {
			// 現在のエフェクトを解放する
			EffectController controller = effectView.pageState;
			if (controller != null) {
				// The old controller's i field selects the teardown: 11 casts j to WipeMode and
				// releases its three sheets, 12 clears a PageCurlRenderer's quads and input
				// handlers, 9 and 10 release nothing, and other values clear a SlidePageRenderer's
				// quads.
				switch (controller.i) {
				case 9:
				case 10:
					break;
				case 11: {
					WipeMode curlRenderer = (WipeMode) controller.j;
					if (curlRenderer != null) {
						PageCurl leftPage = curlRenderer.frontSheet;
						if (leftPage != null) {
							leftPage.release();
							curlRenderer.frontSheet = null;
						}
						PageCurl rightPage = curlRenderer.backSheet;
						if (rightPage != null) {
							rightPage.release();
							curlRenderer.backSheet = null;
						}
						PageCurl curlPage = curlRenderer.spareSheet;
						if (curlPage != null) {
							curlPage.release();
							curlRenderer.spareSheet = null;
						}
						System.gc();
						controller.j = null;
					}
					break;
				}
				case 12: {
					PageCurlRenderer slideRenderer = (PageCurlRenderer) controller.j;
					if (slideRenderer != null) {
						slideRenderer.pageSource = null;
						PageQuad currentQuad = slideRenderer.frontPage;
						if (currentQuad != null) {
							currentQuad.vertexBuffer = null;
							currentQuad.texCoordBuffer = null;
							currentQuad.textureIds = null;
							slideRenderer.frontPage = null;
						}
						PageQuad nextQuad = slideRenderer.backPage;
						if (nextQuad != null) {
							nextQuad.vertexBuffer = null;
							nextQuad.texCoordBuffer = null;
							nextQuad.textureIds = null;
							slideRenderer.backPage = null;
						}
						slideRenderer.touchHandler = null;
						slideRenderer.gestureDetector = null;
						System.gc();
						controller.j = null;
					}
					break;
				}
				default: {
					SlidePageRenderer wipeRenderer = (SlidePageRenderer) controller.j;
					if (wipeRenderer != null) {
						wipeRenderer.pageSource = null;
						PageQuad frontQuad = wipeRenderer.currentPage;
						if (frontQuad != null) {
							frontQuad.vertexBuffer = null;
							frontQuad.texCoordBuffer = null;
							frontQuad.textureIds = null;
							wipeRenderer.currentPage = null;
						}
						PageQuad backQuad = wipeRenderer.nextPage;
						if (backQuad != null) {
							backQuad.vertexBuffer = null;
							backQuad.texCoordBuffer = null;
							backQuad.textureIds = null;
							wipeRenderer.nextPage = null;
						}
						System.gc();
						controller.j = null;
					}
					break;
				}
				}
			}
			// Effect types map to controllers built with 11 for 3D, 12 for slide, 13 for wipe and
			// 9 for the 2D slider; 2D wipe and anything else use the no-argument constructor.
			effectView.pageState = null;
			// 新しいエフェクトを生成する
			if (effectsType == EffectType.EBL3D) {
				effectView.pageState = new EffectController(11);
			} else if (effectsType == EffectType.ESBLSlider) {
				EffectController newController = new EffectController(12);
				newController.j = null;
				effectView.pageState = newController;
			} else if (effectsType == EffectType.EBLWipe) {
				EffectController newController = new EffectController(13);
				newController.j = null;
				effectView.pageState = newController;
			} else if (effectsType == EffectType.EBL2DSlider) {
				EffectController newController = new EffectController(9);
				newController.j = null;
				effectView.pageState = newController;
			} else if (effectsType == EffectType.EBL2DWipe) {
				effectView.pageState = new EffectController();
			} else {
				effectView.pageState = new EffectController();
			}
			effectView.turnEffect = effectsType;
			EffectController newController = effectView.pageState;
			BaseRenderer renderer;
			// The new controller's i field selects the renderer: 9 SliderMode, 10 FlipMode, 11
			// WipeMode, 12 PageCurlRenderer with its own GestureDetector, and any other value,
			// including 13 for wipe, SlidePageRenderer.
			switch (newController.i) {
			case 9:
				renderer = new SliderMode(effectView);
				newController.j = renderer;
				break;
			case 10: {
				FlipMode wipe2DRenderer = new FlipMode(effectView);
				renderer = wipe2DRenderer;
				wipe2DRenderer.animating = false;
				wipe2DRenderer.paused = false;
				wipe2DRenderer.offset = 0.0F;
				wipe2DRenderer.animState = 2;
				wipe2DRenderer.dirtyFlag = 2;
				wipe2DRenderer.pendingRedraw = false;
				wipe2DRenderer.viewWidth = 0;
				wipe2DRenderer.viewHeight = 0;
				newController.j = renderer;
				break;
			}
			case 11:
				renderer = new WipeMode(effectView);
				newController.j = renderer;
				break;
			case 12: {
				PageCurlRenderer slideRenderer = new PageCurlRenderer(effectView);
				slideRenderer.initialized = false;
				slideRenderer.flinging = false;
				slideRenderer.touchHandler = GestureType.EBLNone;
				slideRenderer.sizePending = false;
				slideRenderer.dragging = false;
				slideRenderer.cancelled = false;
				slideRenderer.moveSteps = 0;
				slideRenderer.inputLocked = false;
				ViewerGestureListener gestureListener = new ViewerGestureListener(slideRenderer, 3);
				slideRenderer.direction = -1;
				slideRenderer.stepCount = 2;
				slideRenderer.pendingTurn = false;
				slideRenderer.snapping = false;
				slideRenderer.released = false;
				slideRenderer.swapPending = false;
				slideRenderer.offset = 0.0F;
				slideRenderer.downX = 0.0F;
				slideRenderer.viewWidth = 0;
				slideRenderer.viewHeight = 0;
				slideRenderer.gestureDetector = new GestureDetector(gestureListener);
				slideRenderer.pageIndex = 1;
				newController.j = slideRenderer;
				renderer = slideRenderer;
				break;
			}
			default: {
				SlidePageRenderer wipeRenderer = new SlidePageRenderer(effectView);
				renderer = wipeRenderer;
				wipeRenderer.animating = false;
				wipeRenderer.initialized = false;
				wipeRenderer.released = false;
				renderer.surface = effectView;
				wipeRenderer.offset = 0.0F;
				wipeRenderer.direction = 2;
				wipeRenderer.pendingPage = 2;
				wipeRenderer.turnPending = false;
				wipeRenderer.viewWidth = 0;
				wipeRenderer.viewHeight = 0;
				newController.j = renderer;
				break;
			}
			}
			// The delegate now draws through the new renderer, sized from the delegate's stored
			// size; the controller then receives the bitmap provider and the mode, spread and
			// display type.
			RenderDelegate renderDelegate = effectView.glRenderer;
			renderDelegate.curlRenderer = renderer;
			renderer.setSize(renderDelegate.viewWidth, renderDelegate.viewHeight);
			effectView.pageState.o(effectView.pageBitmaps);
			effectView.pageState.q(book1256Type, spread, displayType);
			int width = effectView.viewWidth;
			// With a known view size, the effect view's onSizeChanged is replayed with the stored
			// size and origin so the new renderer is sized at once.
			if (width != 0) {
				int height = effectView.viewHeight;
				if (height != 0) {
					effectView.onSizeChanged(width, height, effectView.originX, effectView.originY);
					return;
				}
			}
		} else {
			EffectController controller = effectView.pageState;
			if (controller != null) {
				controller.q(book1256Type, spread, displayType);
			}
		}
	}

	@Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    // From API level Q on, the whole layout bounds are excluded from system gestures, so edge
	    // swipes reach this view's touch handling.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
	        // 画面全体をシステムジェスチャーの除外領域に設定する
	        Rect rect = new Rect();
	        rect.set(left, top, right, bottom);
	        exclusionRects = new ArrayList<Rect>();
	        exclusionRects.add(rect);

	        setSystemGestureExclusionRects(exclusionRects);
	        }
	    super.onLayout(changed, left, top, right, bottom);
	}


	/**
	 * ページ送り通知を行う為のリスナを実装する
	 */
	private PageChangeListener mPageChangeListener = new PageChangeListener() {

        // cancel ends a pending turn without posting any draw.
        @Override
        public void cancel() {						// ページエフェクトキャンセル
            mPageChangeRequest = false;
        }

        @Override
        public boolean isLandscape() {							// 横モード判定
            // A default display rotation of 90 or 270 counts as landscape; 0 and 180 do not.
            Context mContext = getContext();
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int orientation = manager.getDefaultDisplay().getOrientation();
            switch (orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return true;
            }
            return false;
        }

        @Override
        public synchronized boolean pageChange(PageMoveEvent e) {
            // Every move first clears the commit flag. Down and Up request the left or right image
            // only while the matching limit flag is true and return that false flag otherwise; an
            // accepted request keeps mPageChangeRequest set until DrawComplete.
            try {
				PageCommitInfoSet(false);

				if (e == PageMovedDown) {
				    Logger2.trace();
					if (BookZeroPage == false) {
	                    Logger2.trace();
	                    // With no page in that direction the turn is refused and no draw is
	                    // requested.
	                    return BookZeroPage;
					}
					PageRequestInfoSet(LEFT_PAGE);
					DrawRequest(LEFT_PAGE);
					mPageChangeRequest = true;
				} else if (e == PageMovedUp) {
				    Logger2.trace();
					if (Book100Page == false) {
				        Logger2.trace();
				        // At the last page with a reading rate of 100, the after-reading page
				        // opens before the turn is refused.
				        if (AbstractXmdfActivity.getmXmdfUiBase().getCurrentRate() == 100) {
                            ViewerBaseActivity vbActivity = (ViewerBaseActivity) getContext();
                            vbActivity.getAfterReadingGuidanceManager().openAfterReadingPage();
                        }
						return Book100Page;
					}
					PageRequestInfoSet(RIGHT_PAGE);
					DrawRequest(RIGHT_PAGE);
					mPageChangeRequest = true;
				} else if (e == PageMovedCancel) {
				    AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(false);
					// A cancelled turn posts the opposite key press: a pending left request posts
					// RIGHT_PAGE, a right one posts LEFT_PAGE, and the target resets to
					// CURRENT_PAGE; any other target does nothing.
					int pageInfo = PageRequestInfosGet();
					switch(pageInfo) {
					case LEFT_PAGE:
					    Logger2.trace();
					    PageRequestInfoSet();
						DrawRequest(RIGHT_PAGE);
						mPageChangeRequest = false;
						break;
					case RIGHT_PAGE:
					    Logger2.trace();
					    PageRequestInfoSet();
						DrawRequest(LEFT_PAGE);
						mPageChangeRequest = false;
						break;
					default:
					    Logger2.trace();
						break;
					}
				} else if (e == PageMovedCommit) {
					Logger2.trace();
					// Commit makes the next DrawComplete store its image as the new current page,
					// and it posts bookmark and page state refreshes.
					PageCommitInfoSet(true);
					mTelbeVoPageEffectView.renderCurrent();
					AbstractXmdfActivity.getmXmdfUiBase().postGetCurrentBookMark();
					AbstractXmdfActivity.getmXmdfUiBase().postRefreshCurrentPageState();

					// ページ送り後の後読みガイダンスを実行
					AbstractXmdfActivity.getmXmdfUiBase().displayAfterReadingGuidanceToast();
				}
			} catch (Exception ex) {
				XmdfUIBase.onXmdfException(ex, mOnXmdfExceptionListener);
			}
			// Exceptions are reported and the move still returns true.
			return true;
        }
    };


}
