/*
 * Exposes a native book-rendering engine to Java. The native library is loaded when the class is
 * first used, and the constructor creates the native state, keeping its handle in heapPtr. Almost
 * every public method forwards to a private native JNI_ counterpart inside a try/catch that sends
 * any Exception to AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException. After that it
 * returns a fallback value: -1, 0, false, null, an empty BookMark, a default BookConfig or a
 * Fraction of 1/1. The isOpen flag is set by open and cleared by close, and only getPageBookmark
 * consults it. finalize does nothing, so native resources are released only when destroy is
 * called.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**
 * BookView クラスは綴り本の表示管理を行います。
 * 
 */
public final class BookView extends XmdfViewer {
	/**
	 * Stays null until getComicController first needs it, then holds that single instance for the
	 * life of this view.
	 */
	private ComicController				comicController		= null;
	/**
	 * バックライトリクエスト
	 */
	private BackLightRequestListener	cBackLight			= null;
	/**
	 * バイブレーションリクエスト
	 */
	private VibrationRequestListener	cVibration			= null;
	/**
	 * メディア再生リクエスト
	 */
	private MediaControlCommandListener	cMediaControlListener	= null;

	/**
	 * メディア情報リスナ
	 */
	private MediaUpdateListener			cMediaUpdateListener	= null;
	
	/**
	 * スクロール情報リスナ
	 */
	private ScrollUpdateListener		mScrollUpdateListener	= null;

	/**
	 * 本を開いているかのフラグ。
	 */
	private boolean isOpen = false;
	
	/**
	 * ビューワー初期化情報：通常の表示
	 */
	public static final int	INIT_BOOK_VIEWER				= 0;
	
	/**
	 * ビューワー初期化情報：全文検索の表示
	 */
	public static final int	INIT_SEARCH_ALL				= 1;
	
	/**
	 * ビューワー初期化情報：翻訳の表示
	 */
	public static final int	INIT_TRANSLATE					= 2;
	
	/**
	 * ビューワー初期化情報：翻訳のプレビューの表示
	 */
	public static final int	INIT_TRANSLATE_PREVIEW			= 3;
	
	/**
	 * 文字選択種別
	 */
	public static final int	CHAR_SEL_NON					= 0;
	/**
	 * Character-selection kinds, numbered 1 to 7 after CHAR_SEL_NON's 0.
	 */
	public static final int	CHAR_SEL_CHAR					= 1;
	public static final int	CHAR_SEL_JWORDENGWORD			= 2;
	public static final int	CHAR_SEL_ENGWORD				= 3;
	public static final int	CHAR_SEL_ENGWORDS				= 4;
	public static final int	CHAR_SEL_ENGSENTENCE			= 5;
	public static final int	CHAR_SEL_JWORDENGWORDS			= 6;
	public static final int	CHAR_SEL_CHAR_GROUP			= 7;
	
	/**
	 * 文字選択の決定種別
	 */
	public static final int	CHAR_SEL_ENTERTYPE_NORMAL		= 16;
	/**
	 * The enter types 16 and 32 are single bits above the selection kinds, so either can be ORed
	 * with a CHAR_SEL_ kind. getSelectMode's fallback of 33 is CHAR_SEL_ENTERTYPE_FOCUSKEEP
	 * combined with CHAR_SEL_CHAR.
	 */
	public static final int	CHAR_SEL_ENTERTYPE_FOCUSKEEP	= 32;
	
	/**
	 * オープン種別
	 */
	public static final int	XE_OPEN_KIND_NORMAL			= 0;
	/**
	 * Open kinds: 0 is a normal open and 1 is the connect-subflow variant.
	 */
	public static final int	XE_OPEN_KIND_CONNECTSUBFLOW	= 1;
	
	/**
	 * 文字列選択状態
	 */
	public static final int	XE_SELSTR_MODE_INITIALIZED		= 0;
	/**
	 * Selection states run in order from start selecting (1) and end selecting (2) to selected
	 * (3), after the initialized state (0).
	 */
	public static final int	XE_SELSTR_MODE_SELECTING_START	= 1;
	public static final int	XE_SELSTR_MODE_SELECTING_END	= 2;
	public static final int	XE_SELSTR_MODE_SELECTED		= 3;
	
	/** 
	 * ネイティブライブラリのロード<br>
	 */
	static {
		// Runs once when the class is initialised, before any constructor, so every native method
		// below can be bound. If the library cannot be loaded, an Error is thrown and the class
		// cannot be used.
		System.loadLibrary("telbevo");
	}
	
	/** 
	 * コンストラクタ<br>
	 */
	public BookView() {
		super();

		try {
			// The returned native handle is kept in heapPtr and later passed to
			// ComicControllerImpl. If initialisation throws, the exception is dispatched and
			// heapPtr is not assigned here. The catch only covers Exception, so an Error from the
			// native call passes through.
			heapPtr = JNI_initialize();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}
	
	/** 
	 * 本を閉じ、その時点のブックマーク情報を取得します.<br>
	 *
	 * @return BookMark インスタンス。失敗した場合は空のBookMark
	 */
	public BookMark close() {
		BookMark bk = null;
		try {
			// isOpen is cleared before the native close, so the view reports closed, and
			// getPageBookmark returns null, even if JNI_close then throws.
			isOpen = false;
		    bk = JNI_close();
		    return bk;
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// Reached only when JNI_close threw. A default BookMark carries the maximum wordID,
		// blockNo and offset values.
		return new BookMark();
	}
	
	/** 
	 * ネイティブ側の破棄処理を実施します.<br>
	 */
	@Override
	public void destroy() {
		try {
			// Native state is released only here. Because finalize is empty, skipping this call
			// leaves the native heap allocated.
			JNI_finalize();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}
	
	/** 
	 * 破棄はdestroy()で行うため、何もしません.<br>
	 */
	@Override
	public void finalize() {
	}
	
	/** 
	 * 何もしません.<br>
	 *
	 * @param info 使用されない
	 */ 
	public void setCloseInfo(CloseInfo info) {
	}

	
	/** 
	 * 常にnullを返します.<br>
	 *
	 * @return null
	 */ 
	public BookMark getCloseInfo() {
		return null;
	}
	
	/** 
	 * 常にnullを返します.<br>
	 *
	 * @return null
	 */ 
	public SearchDisplayInfo getSearchDisplayInfo() {
		return null;
	}
		
	/**
	 * ネイティブ側の初期化処理
	 * @return ネイティブ側のヒープポインタ
	 */
	private native long JNI_initialize();
		
	/**
	 * コンテンツクローズ処理
	 */
	private native BookMark JNI_close();
		
	/**
	 * ネイティブ側の破棄処理を実施します.
	 */
	private native void JNI_finalize();

	/**
	 * インデックス検索
	 */
	private native boolean JNI_searchIndex(String index, int kind);

	/**
	 * キャッシュの描画処理
	 */
	private native void JNI_drawCacheOutput(Canvas cvs, int x, int y, int w, int h, int mode);
	
	private native void JNI_jumpDots(int keyCount);
	
	private native int JNI_getDrawableDotsInfo(int offset, int keyCount, int[] result, boolean[] canDrawOver);
	
	/** 
	 * 指定ディレクトリへのファイルデータの書き出し
	 */
	private native void JNI_getFileData(String strDstDir, int bookInfoAndAfterTag);	
	
	/** 
	 * indexの件数を取得します.<br>
	 */
	private native long JNI_getIndexNum();

	/** 
	 * 指定indexのブックマーク情報を取得します.<br>
	 *
	 * @return 指定indexのブックマーク情報を返します.<br>
	 *
	 * @param index
	 *          取得対象のindexの番号
	 *
	 */
	private native BookMark JNI_getIndexInfo(long index);

	/** 
	 * 本を開きます.<br>
	 */
	public void open(String strFilePath, String strContentsPassword,
			BookMark bookMark, FontInfo rf, Canvas checkBounds,
			Rect rect, int ituServer, int mode) {
		try {
			JNI_open(strFilePath, strContentsPassword,
					bookMark, rf, checkBounds, rect, ituServer, mode);
			// Set only after JNI_open returns normally. If it throws, isOpen keeps its previous
			// value.
			isOpen = true;
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}
	
    private native void JNI_open(String strFilePath, String strContentsPassword,
			BookMark bookMark, FontInfo rf, Canvas checkBounds, Rect rect,
			int ituServer, int mode);

	private native void JNI_openBookInfo(Rect rect);
	
	private native void JNI_openTableOfContents(Rect rect);

	private native boolean JNI_searchBodyNextPrev(String searchword,
			boolean jumpBtnPrs, int range);

	private native void JNI_setSearchListRect(int range);

	private native void JNI_startSearchBody();

	/**
	 * 登録済みのリスナを使用してアクティブオブジェクトを設定します.
	 */
	public void setActiveObject(String objectName) {
		// Passes the five listener references held at this moment, and any whose setter was never
		// called is passed as null. Setting a listener afterwards does not change the arguments
		// given in this call.
		super.setActiveObject(cVibration, cMediaUpdateListener, cBackLight, cMediaControlListener, mScrollUpdateListener, objectName);
	}
	
	/** 
	 * バックライトリクエストリスナを設定します.<br>
	 *
	 * @param e 使用する BackLightRequestListener
	 */
	public void setBackLightRequestListener(BackLightRequestListener e) {
		cBackLight = e;
	}
	
	/**
	 * MediaControlCommandListener 登録
	 */
	public void setMediaControlCommandListener(MediaControlCommandListener cMediaControlListener) {
		this.cMediaControlListener = cMediaControlListener;
	}
	
	public void setMediaUpdateListener(MediaUpdateListener cMediaUpdateListener) {
		this.cMediaUpdateListener = cMediaUpdateListener;
	}
	
	public void setScrollUpdateListener(ScrollUpdateListener cLis) {
		mScrollUpdateListener = cLis;
	}

	/**
	 * VibrationRequestListener 登録
	 */
	public void setVibrationRequestListener(VibrationRequestListener cVibration) {
		this.cVibration = cVibration;
	}

    /**
     * 
     * @param strDstDir 出力先のディレクトリ
     * @param bookInfoAndAfterTag 奥付タグ以降を出力するか
     * @return 常にnull
     */
	public  String getFileData(String strDstDir, int bookInfoAndAfterTag){
		try {
			JNI_getFileData(strDstDir,bookInfoAndAfterTag);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return null;
	}	

	/** 
	 * 作品奥付画面を開きます.<br>
	 *
	 * @param rect
	 *          作品奥付画面で描画可能な矩形領域
	 */
	public void openBookInfo(Rect rect) {
		try {
			JNI_openBookInfo(rect);
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            }
	}

	/** 
	 * 目次画面を開きます.<br>
	 *
	 * @param rect
	 *          目次画面で描画可能な矩形領域
	 */
	public void openTableOfContents(Rect rect) {
		try {
			JNI_openTableOfContents(rect);
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/** 
	 * 全セルの件数を取得します.<br>
	 *
	 * @return 全セルの件数。失敗した場合は-1
	 */
	public int getAllCellCount() {
		try {
			return JNI_getAllCellCount();
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// -1 signals failure and cannot be mistaken for a count.
			return -1;
		}
	}

	/** 
	 * 現在のセル番号を取得します.<br>
	 *
	 * @return 現在のセル番号。失敗した場合は-1
	 */
	public int getCurrentCellNumber() {
		try {
			return JNI_getCurrentCellNumber();
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// -1 is outside the range of valid cell numbers.
			return -1;
		}
	}

	/** 
	 * 本文検索を開始します.<br>
	 */
	public void startSearchBody() {
		try {
			JNI_startSearchBody();
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/** 
	 * 本文検索で次/前を検索します.<br>
	 *
	 * @param searchword
	 *          検索文字列
	 * @param forward
	 *          検索方向
	 * @param max_process
	 *          検索範囲
	 * @return 検索結果。失敗した場合はfalse
	 */
	public boolean searchBodyNextPrev(String searchword, boolean forward,
			int max_process) {
		try {
			return JNI_searchBodyNextPrev(searchword, forward, max_process);
        } catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return false;
        }

    }
	
	/** 
	 * インデックスを検索します.<br>
	 *
	 * @return 検索結果。失敗した場合はfalse
	 */
	public boolean searchIndex(String index, int kind) {
		try {
			return JNI_searchIndex(index, kind);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return false;
		}
	}
	
	/** 
	 * 検索リストの表示範囲を設定します.<br>
	 */
	public void setSearchListRect(int max) {
		try {
			JNI_setSearchListRect(max);
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
	}
	
	/** 
	 * indexの件数を取得します.<br>
	 *
	 * @return indexの件数。失敗した場合は0
	 */
	public long getIndexNum() {
		try {
			return JNI_getIndexNum();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// On failure this returns 0, which is the same value as a book with no index entries.
			return 0L;
		}
	}
	
	/** 
	 * 指定indexのブックマーク情報を取得します.<br>
	 *
	 * @return 指定indexのブックマーク情報。失敗した場合は空のBookMark
	 */
	public BookMark getIndexInfo(long index) {
		try {
			return JNI_getIndexInfo(index);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// A default BookMark is returned rather than null, so callers cannot tell failure
			// apart from a null check.
			return new BookMark();
		}
	}

	private native int JNI_getAllCellCount();

	private native Object[] JNI_getPageBookmark();

	/**
	 * ネイティブから画像コンテンツを取得する
	 * @param type_id
	 * @param input_id
	 * @return 画像
	 */
	private native Bitmap JNI_getImage(int type_id, int input_id);
    
	/**
	 * @return 文字選択モード
	 */
	private native int JNI_getCharSleMode();
	
	/**
	 * 現在のブックマークを返す
	 */
	private native BookMark JNI_getBookMark();

	private native int JNI_getFocusedEventKind();

    /**
     * 選択モードの開始
     */
    private native void JNI_startSelectMode(int type, int bbb);

    private native int JNI_getCurrentCellNumber();

	/**
	 *  次の単語を選択
	 */
	private native void JNI_moveNextWord();
 
	
	/**
	 * 現在のページのブックマーク情報を取得します.<br>
	 *
	 * @return Object Array。本を開いていない場合、または失敗した場合はnull
	 */
	public Object[] getPageBookmark() {
		// Returns before any native call when no book is open, which includes the time after
		// close.
		if(isOpen == false) {
			return null;
		}
		try {
			return JNI_getPageBookmark();
        } catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
		return null;
	}
	
	/** 
	 * 本を開いているかを返します.<br>
	 */
	public boolean isOpen() {
		return isOpen;
	}
	
	/** 
	 * 現在のブックマーク情報を取得します.<br>
	 *
	 * @return BookMark インスタンス。失敗した場合は空のBookMark
	 */
	public BookMark getBookMark() {
		try {
			return JNI_getBookMark();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return new BookMark();
		}
	}
	
	/** 
	 * 画像を取得します.<br>
	 *
	 * @return 画像。失敗した場合はnull
	 */
	public Bitmap getImage(int type_id, int input_id) {
		try {
			return JNI_getImage(type_id, input_id);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return null;
		}
	}
	
	/** 
	 * 文字選択モードを取得します.<br>
	 *
	 * @return 文字選択モード。失敗した場合は CHAR_SEL_ENTERTYPE_FOCUSKEEP | CHAR_SEL_CHAR
	 */
	public int getSelectMode() {
		try {
			return JNI_getCharSleMode();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// 33 is CHAR_SEL_ENTERTYPE_FOCUSKEEP (32) ORed with CHAR_SEL_CHAR (1).
			return 33;
		}
	}
	
	/** 
	 * 文字選択状態を取得します.<br>
	 *
	 * @return 文字選択状態。失敗した場合は0
	 */
	public int getSelectStatus() {
		try {
			return JNI_getCharSleMode();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// The fallback 0 equals XE_SELSTR_MODE_INITIALIZED.
			return 0;
		}
	}
	
	/** 
	 * 選択モードを開始します.<br>
	 */
	public void startSelectMode(int type, int bbb) {
		try {
			JNI_startSelectMode(type, bbb);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	public void setZoomRate( int numer, int denomi
            , Fraction blockalue ){
	try{
 	// Numerator, denominator and the Fraction argument are handed to native code unchanged. No
 	// range or zero check is made on this side.
 	JNI_setZoomRate( numer, denomi 
	, blockalue );
	}catch(Exception e){
	AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
	}
	}
	
	private native void JNI_setZoomRate( int numer, int denomi
	, Fraction blockalue );	
	
	private native Fraction JNI_getZoomRate();

	public Fraction getZoomRate(){
	try{
	return JNI_getZoomRate();
	}catch(Exception e){
	AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
	}
	// Reached only when JNI_getZoomRate threw, and yields a Fraction built from 1 and 1.
	return new Fraction(1,1);
	}
	
	/** 
	 * 現在のレートを取得します.<br>
	 *
	 * @return 現在のレート。失敗した場合は-1
	 */
	public int getCurrentRate(){
			try{
			return JNI_getCurrentRate();
			}catch(Exception e){
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            }
			// -1 is returned only when the native call threw.
			return -1;
	}
	private native int JNI_getCurrentRate();
	
	/** 
	 * フォーカスされているイベントの種別を取得します.<br>
	 *
	 * @return イベントの種別。失敗した場合は0
	 */
	public int getFocusedEventKind(){
			try{
			return JNI_getFocusedEventKind();
			}catch(Exception e){
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            }
		return 0;
	}

	/** 
	 * 描画可能なドットの情報を取得します.<br>
	 *
	 * @return 失敗した場合は0
	 */
	public int getDrawableDotsInfo(int offset, int keyCount, int[] result, boolean[] canDrawOver) {
		try {
            return JNI_getDrawableDotsInfo(offset, keyCount, result, canDrawOver);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// On failure this returns 0, and the result and canDrawOver arrays may be left as the
		// caller supplied them.
		return 0;
	}
	
	public void drawCacheOutput(Canvas c, int clickPoint, int x, int y, int w, int h) {
		try {
			JNI_drawCacheOutput(c, clickPoint, x, y, w, h);
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}
	
	public void jumpDots(int keyCount) {
		try {
			JNI_jumpDots(keyCount);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}
	public int moveNextWord(){
		try{JNI_moveNextWord();
        }catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase()
            .dispatchXmdfException(e);
        }
        return -1;
	}
	public BookConfig getBookConfig() {
		try {
			return JNI_getBookConfig();
		} catch(Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// A default BookConfig reports every feature as unavailable.
		return new BookConfig();
	}
	
	private native BookConfig JNI_getBookConfig();
	
	public ComicController getComicController() {
		// Created lazily from heapPtr as it stands at the first call. Later calls return the same
		// controller.
		if (comicController == null) {
			comicController = new ComicControllerImpl(heapPtr);
		}
		return comicController;
	}
}
