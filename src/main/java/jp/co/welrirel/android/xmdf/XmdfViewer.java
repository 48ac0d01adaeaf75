/*
 * Wraps a native viewer core, and the constants decode its status codes and bit masks. Each public
 * query calls one private native method inside a try block, passes any Exception to the UI base's
 * dispatchXmdfException, and returns a fixed default instead. Controllers for keys, pointer,
 * pages, sound and marks are created on demand around the shared heapPtr, which a subclass is
 * expected to set. Listeners and drawing, decoding and timer helpers are only stored by their
 * setters and reach the core together in setActiveObject, so those setters must run first.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

/**************************************************************************************
 *
 * XmdfViewer class
 *
 * 基底ビューア部用継承元クラス
 *
 **************************************************************************************/
public abstract class XmdfViewer {
	/**
	 * drawControlで使用する定数です。<br>
	 * 描画のループ呼び出しを有効(デフォルト)にします。
	 */
	public final static char DRAWCTRL_ALL = 255;
	/**
	 * drawControlで使用する定数です。<br>
	 * 描画のループ呼び出しを無効にします。
	 */
	public final static char DRAWCTRL_OFF = 0;

	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 現在の表示状態を表す値。マスクして判定する。
	 * 本文を表示している状態を示します。
	 */
	public final static int DISPLAY_FLOW_BODY = 0x0001;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 現在の表示状態を表す値。マスクして判定する。
	 * 検索結果を表示している状態を示します。
	 */
	public final static int DISPLAY_FLOW_SEARCH = 0x0002;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 現在の表示状態を表す値。マスクして判定する。
	 * 作品内のマンガを本文中に表示している状態を示します。
	 */
	public final static int DISPLAY_FLOW_COMIC = 0x0004;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 現在の表示状態を表す値。マスクして判定する。<br>
	 * 単語説明を表示している状態を示します。
	 */
	public final static int DISPLAY_FLOW_WORD = 0x0020;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 現在の表示状態を表す値。マスクして判定する。<br>
	 * カラー固定形式のBIGマンガを表示している状態を示します。
	 */
	public final static int DISPLAY_FLOW_BIGIMAGE = 0x0080;

	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 本の表示状態を表す値。マスクして判定する。
	 * 冊子のマンガを見開きで表示している状態を示します。
	 */
	public final static int DISPLAY_BOOK_COMIC_ONLY = 0x0008;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 本の表示状態を表す値。マスクして判定する。
	 * 作品内のマンガを見開きで表示している状態を示します。
	 */
	public final static int DISPLAY_BOOK_COMIC_INCLUDED = 0x0010;
	/**
	 * getActiveContentsInfoメソッドで取得される、
	 * 本の表示状態を表す値。マスクして判定する。<br>
	 * 現在の表示を学習支援ツールと合わせて表示している状態を示します。
	 */
	public final static int DISPLAY_BOOK_WORD_INCLUDED = 0x0040;

	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 書籍を開いていない状態を示します。
	 */
	public final static int STATUS_NOT_OPEN = 0x00;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 書籍を開いている状態を示します。
	 */
	public final static int STATUS_OPENED = 0x01;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 検索結果を表示している状態を示します。
	 */
	public final static int STATUS_SEARCH_RESULT = 0x02;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * インデックスを表示している状態を示します。
	 */
	public final static int STATUS_INDEX = 0x03;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 書籍情報を表示している状態を示します。
	 */
	public final static int STATUS_BOOKINFO = 0x04;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 動画を表示している状態を示します。
	 */
	public final static int STATUS_MOVIE = 0x05;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * しおりが挿入されているページが選ばれた状態を示します。
	 */
	public final static int STATUS_MARK_SELECT = 0x07;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * マーカーが引かれているページが選ばれた状態を示します。
	 */
	public final static int STATUS_MASK_SELECT = 0x08;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * しおり解除の選択状態を示します。
	 */
	public final static int STATUS_MARK_CLEAR_SELECT = 0x09;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * マーカー解除の選択状態を示します。
	 */
	public final static int STATUS_MASK_CLEAR_SELECT = 0x0a;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 本文検索結果リストが選ばれた状態を示します。
	 */
	public final static int STATUS_SEARCH_BODY = 0x0b;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * マンガをページ送りで読んでいる状態を示します。
	 */
	public final static int STATUS_COMIC_PAGEVIEW = 0x0d;
	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 全文検索をかけている状態を示します。
	 */
	public final static int STATUS_SEARCH_ALL = 0x0e;

	/**
	 * getStatusメソッドで取得される、コアの状態を表す値。
	 * 文字選択中を表す。
	 */
	public final static int STATUS_CHAR_SELECT = 0x06;

	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * 非アクティブ状態を表す。
	 */
	public final static int ACTIVE_STATUS_NOT_ACTIVE = 0;
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * 動画・音声の再生処理によるコアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_MEDIA_BUSY = (1 << 0);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * 画像のデコード処理によるコアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_IMAGE_DECODING = (1 << 1);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * 現在プリフェッチ中であることを示します。
	 */
	public final static int ACTIVE_STATUS_PREFETCH_BUSY = (1 << 2);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * マンガ再生の実行による、コアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_COMIC_EFFECT = (1 << 4);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * マンガのスクロール処理によるコアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_COMIC_SCROLL = (1 << 3);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * マンガ再生のバイブレーション実行による、コアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_COMIC_DISPVIB = (1 << 5);
	/**
	 * getActiveStatusメソッドで取得される、コアの状態を表す値。
	 * マンガでの画像待ち処理によるコアのビジー状態を示します。
	 */
	public final static int ACTIVE_STATUS_COMIC_WAITDCIMG = (1 << 6);

	/**
	 * 内部ポインタ
	 */
	protected long heapPtr = 0;

	/**
	 * Each controller is built on its first get call and reused afterwards, using the value
	 * heapPtr had at that moment; one created while heapPtr is still 0 keeps 0.
	 */
	private KeyController keyController = null;
	private PointerController PointerController = null;
	private PageController pageController = null;
	private SoundController soundController = null;
	private MarkController markController = null;

	// CallBackListener
	private KeyControlListener cKeyControl = null;
	/**
	 * Like cKeyControl, these listeners are only stored by their setters; the core receives them
	 * when setActiveObject is next called.
	 */
	private CloseRequestListener cCloseListener = null;
	private IndicatorEventListener cIndicatorEventListener = null;
	private ImageUpdateListener cImageUpdate = null;

	/**
	 * Helpers registered by setDrawClass, setXmdfImageDecoder and setXmdfTimer reach the core only
	 * through setActiveObject; cDraw is protected so subclasses can use it.
	 */
	protected XmdfDraw cDraw = null;
	private XmdfImageDecoder cXmdfUtil = null;
	private XmdfTimer cXmdfTimer = null;

	// JNI関連
	static {
		// Loads the native library when the class is initialised; none of the native methods below
		// can run before that.
		System.loadLibrary("telbevo");
	}

	// コアが起動しているかのチェック
	private native boolean JNI_pauseCheck();

	private native void JNI_pause(); // コアを止める

	private native void JNI_resume(); // コアを再開させる

	private native void JNI_redraw(); // コアを再描画させる

	private native void JNI_stopDecodeImage(); // 画像デコードを基底ライブラリ側で中断させる

	private native void JNI_drawControl(char id); // 描画のループ呼び出しを継続させるかの設定をする

	private native void JNI_interrupt(); // コアのsleep状態を割り込む

	private native FlowDefaultAttribute JNI_getFlowDefaultAttribute(); // ビューア部で使用するデフォルト値を取得する

	// 現在の状態を取得する
	private native int JNI_getStatus();

	// 基底ライブラリ内オブジェクトセット関数
	private native static void JNI_setActiveObject(
			XmdfDraw draw_obj, XmdfImageDecoder imageDecoder_obj,
			XmdfTimer timer_obj, ImageUpdateListener imageUpdateListener_obj,
			VibrationRequestListener vibrationReqListener_obj,
			MediaUpdateListener mediaUpdateListener_obj,
			KeyControlListener keyControlListener_obj,
			IndicatorEventListener indicatorEventListener_obj,
			CloseRequestListener closeRequestListener_obj,
			BackLightRequestListener backLightRequestListener_obj,
			MediaControlCommandListener mediaControlCmdListener_obj,
			ScrollUpdateListener scrollUpdateListener_obj, String basePath);

	// ウインドウ矩形情報の設定
	private native void JNI_setWindowRect(Rect rect);

	private native void JNI_setFontInfo(FontInfo info);

	// コアがアクティブになっているのかを取得する
	private native int JNI_getActiveStatus();

	// コアでアクティブになっているコンテンツの情報を取得する
	private native int JNI_getActiveContentsInfo();

	// ウインドウ矩形情報の取得
	private native Rect JNI_getWindowRect();

	// フォント情報の取得
	private native FontInfo JNI_getFontInfo();

	// SimpleBookInfo取得
	private native SimpleBookInfo JNI_getSimpleBookInfo(String fileName);

	private native ScrollBarInfo JNI_getScrollBarInfo(); // スクロールバー情報を取得する

	private native boolean JNI_checkTurnForward(); // 次のページへ進めるかどうかを取得する

	private native boolean JNI_checkTurnBackward(); // 前のページへ戻れるかどうかを取得する

	/**
	 * コアが起動しているかどうかのチェックを行います。
	 * 
	 * @return true:起動中、false:止まっている
	 */
	public boolean pauseCheck() {
		// False is both the reply for a stopped core and the value kept when the native call
		// throws, so a failure looks the same as a stopped core.
		boolean result = false;

		try {
			result = JNI_pauseCheck();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * コアを停止させます。サスペンド状態にしたい場合に使用します。 
	 */
	public void pause() {
		try {
		// An Exception here is reported and swallowed, so the caller cannot tell from the return
		// whether the core stopped.
		JNI_pause();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * コアを再開させます。<br> 
	 * pause()で停止した状態を再開したい時に呼び出してください。
	 */
	public void resume() {
		try {
		JNI_resume();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * 画面の再描画を行います。
	 */
	public void redraw() {
		try {
		JNI_redraw();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * コアのsleep状態に割り込みます。
	 */
	public void interrupt() {
		try {
			// Like the other void wrappers, this returns normally even when the native call
			// throws.
			JNI_interrupt();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * 画像のデコード処理の中断要求をコアにします。
	 */
	public void stopDecodeImage() {

		try {
			// This only sends the abort request; the ACTIVE_STATUS_IMAGE_DECODING bit of
			// getActiveStatus shows decoding activity.
			JNI_stopDecodeImage();

		} catch (Exception e)

		{
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * 画面の描画の呼び出しを継続させるかの設定を行います。（呼び出しをループで継続させるか否かの設定）
	 * 
	 * @param id 描画の呼び出しをループで行うならDRAWCTRL_ALL、行わないならDRAWCTRL_OFFをセットしてください。
	 */
	public void drawControl(char id) {
		try {
			// id is a char, an unsigned 16-bit value, so DRAWCTRL_ALL arrives as 255 and
			// DRAWCTRL_OFF as 0; other values are passed through unchecked.
			JNI_drawControl(id);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * 表示関連の状態を取得します。<br>
	 * XmdfViewer.DISPLAY_FLOW_BODY;*本文表示<br>
	 * XmdfViewer.DISPLAY_FLOW_SEARCH;*全文検索中<br>
	 * XmdfViewer.DISPLAY_FLOW_COMIC;*作品内マンガ表示中<br>
	 * XmdfViewer.DISPLAY_FLOW_WORD;*単語説明表示中<br>
	 * XmdfViewer.DISPLAY_FLOW_BIGIMAGE;*カラー固定BIGマンガ表示<br>
	 * <p>
	 * XmdfViewer.DISPLAY_BOOK_COMIC_ONLY;*冊子のマンガを見開きで表示<br>
	 * XmdfViewer.DISPLAY_BOOK_COMIC_INCLUDED;*作品内のマンガを見開きで表示<br>
	 * XmdfViewer.DISPLAY_BOOK_WORD_INCLUDED;*学習支援と同時表示<br>
	 * 
	 * @return 表示状態(取得に失敗した場合は0)
	 */
	public int getActiveContentsInfo() {
		// A result of 0 has no DISPLAY_* bit set, so a failed read tests false for every flag.
		// Flags are tested by masking: for example, 0x0041 is DISPLAY_FLOW_BODY (0x0001) plus
		// DISPLAY_BOOK_WORD_INCLUDED (0x0040), meaning the body text is shown together with the
		// learning-support tool.
		int result = 0;
		try {
			result = JNI_getActiveContentsInfo();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * ビューア部の描画状態を取得します。<br>
	 * 戻り値はACTIVE_STATUS_*のビットの組み合わせで、各値とマスクして判定します。<br>
	 * 
	 * XmdfViewer.ACTIVE_STATUS_NOT_ACTIVE : ビジー状態ではない<br>
	 * XmdfViewer.ACTIVE_STATUS_MEDIA_BUSY : メディア処理が入っています<br>
	 * XmdfViewer.ACTIVE_STATUS_IMAGE_DECODING : デコード処理が入っています<br>
	 * XmdfViewer.ACTIVE_STATUS_PREFETCH_BUSY : 現在プリフェッチが入っています<br>
	 * XmdfViewer.ACTIVE_STATUS_COMIC_SCROLL : マンガのスクロール処理によるコアのビジー状態を示します<br>
	 * XmdfViewer.ACTIVE_STATUS_COMIC_EFFECT : マンガ再生の実行による、コアのビジー状態を示します<br>
	 * XmdfViewer.ACTIVE_STATUS_COMIC_DISPVIB : マンガ再生のバイブレーション実行による、コアのビジー状態を示します<br>
	 * XmdfViewer.ACTIVE_STATUS_COMIC_WAITDCIMG : マンガでの画像待ち処理によるコアのビジー状態を示します<br>
	 * 
	 * @return 描画状態
	 */
	public int getActiveStatus() {
		// A result of 0 equals ACTIVE_STATUS_NOT_ACTIVE, so a failed read looks like an idle core.
		// Bits combine: for example, 0x12 is ACTIVE_STATUS_IMAGE_DECODING (1 << 1 = 2) plus
		// ACTIVE_STATUS_COMIC_EFFECT (1 << 4 = 16). COMIC_SCROLL holds bit 3 and COMIC_EFFECT bit
		// 4, despite the order in which they are declared.
		int result = 0;

		try {
			result = JNI_getActiveStatus();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * 現在の状態を取得します。
	 * 
	 * @return 状態値(STATUS_*)。取得に失敗した場合はSTATUS_OPENED
	 */
	public int getStatus() {
		// This preset survives only when JNI_getStatus throws, because the assignment in the try
		// block then never completes.
		int result = STATUS_OPENED;

		try {
			result = JNI_getStatus();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * ビューア部に表示しているデータのデフォルト値を取得します。<br>
	 * 取得に失敗した場合は、全項目が0(文字列は空)のFlowDefaultAttributeを返します。
	 * 
	 * @return FlowDefaultAttribute
	 */
	public FlowDefaultAttribute getFlowDefaultAttribute() {
		// If the native call returns null without throwing, that null is what the caller gets; the
		// zero-filled object below is built only on an Exception.
		FlowDefaultAttribute data = null;

		try {
			data = JNI_getFlowDefaultAttribute();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// The arguments follow the FlowDefaultAttribute constructor's order: nineteen values,
			// with the empty string seventh, booleans eleventh and fifteenth, and bytes in
			// positions twelve to fourteen and sixteen to eighteen.
			data = new FlowDefaultAttribute(0,
					0,
					0,
					0,
					0,
					0,
					"",
					0,
					0,
					0,
					false,
					(byte) 0,
					(byte) 0,
					(byte) 0,
					false,
					(byte) 0, (byte) 0, (byte) 0, 0);
		}
		return data;
	}

	/**
	 * 基底ライブラリ内のウインドウ情報を指定します。
	 * 
	 * @param rect 画面サイズ
	 */
	public void setWindowRect(Rect rect) {
		try {
			// Sets the window area the core works in; getWindowRect reads it back from the core
			// through JNI_getWindowRect.
			JNI_setWindowRect(rect);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * 基底ライブラリ内のフォント情報を指定します。
	 * 
	 * @param info フォント情報
	 */
	public void setFontInfo(FontInfo info) {
		try {
			JNI_setFontInfo(info);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * ウインドウ情報を取得します。
	 * 
	 * @return 画面情報
	 */
	public Rect getWindowRect() {
		Rect rect = null;
		try {
			rect = JNI_getWindowRect();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// A new Rect() has all four edges at 0, so a failed call yields an empty area instead
			// of null; a null from the native call itself is still passed through.
			rect = new Rect();
		}
		return rect;
	}

	/**
	 * フォント情報を取得します。
	 * 
	 * @return フォント情報
	 */
	public FontInfo getFontInfo() {
		FontInfo data = null;
		try {
			data = JNI_getFontInfo();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			// On failure a new default FontInfo is returned, so unlike getSimpleBookInfo this
			// method gives no null when the native call throws.
			data = new FontInfo();
		}
		return data;
	}

	/**
	 * 簡易書籍情報を取得します。
	 * 
	 * @param file_name ファイル名
	 * @return 簡易書籍情報(取得に失敗した場合はnull)
	 */
	public SimpleBookInfo getSimpleBookInfo(String file_name) {
		SimpleBookInfo data = null;
		try {
			// file_name goes to the core unchanged; null from a thrown Exception cannot be told
			// apart here from null returned by the core.
			data = JNI_getSimpleBookInfo(file_name);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return data;
	}

	/**
	 * スクロール情報を取得します。
	 * 
	 * @return スクロールバー情報(取得に失敗した場合はnull)
	 */
	public ScrollBarInfo getScrollBarInfo() {
		ScrollBarInfo scrollBarInfo = null;
		try {
			// Callers must check for null, which comes both from a thrown Exception and from a
			// null native result.
			scrollBarInfo = JNI_getScrollBarInfo();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return scrollBarInfo;
	}

	/**
	 * 現在のページから次のページへ進めるかどうかを調べる。
	 * 
	 * @return true　次のページあり　 false 次のページなし
	 */
	public boolean checkTurnForward() {
		boolean result = false;

		try {
			// False on failure means a failed query reads the same as having no next page.
			result = JNI_checkTurnForward();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * 現在のページから前のページへ戻れるかどうかを調べる。
	 *
	 * @return true 前のページあり false　前のページなし
	 */
	public boolean checkTurnBackward() {
		boolean result = false;

		try {
			// As in checkTurnForward, a failed query reads the same as having no previous page.
			result = JNI_checkTurnBackward();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return result;
	}

	/**
	 * KeyControllerオブジェクトを返す。初回呼び出し時に生成する。
	 */
	public KeyController getKeyController() {

		// The first call builds the controller with the current heapPtr, and every later call
		// returns that same object, even if heapPtr has changed since.
		if (null == keyController) {
			keyController = new KeyControllerImpl(heapPtr);
		}

		return keyController;
	}

	/**
	 * SoundControllerオブジェクトを返す。初回呼び出し時に生成する。
	 */
	public SoundController getSoundController() {

		if (null == soundController) {
			// Same lazy pattern; the SoundControllerImpl built here captures heapPtr once and is
			// returned by all later calls.
			soundController = new SoundControllerImpl(heapPtr);
		}

		return soundController;
	}

	/**
	 * PageControllerオブジェクトを返す。初回呼び出し時に生成する。
	 */
	public PageController getPageController() {

		if (null == pageController) {
			pageController = new PageControllerImpl(heapPtr);
		}

		return pageController;
	}

	/**
	 * PointerControllerオブジェクトを返す。初回呼び出し時に生成する。
	 */
	public PointerController getPoinerController() {

		if (null == PointerController) {
			// The field shares its name with the type PointerController; in these expressions the
			// name refers to the field, which follows the same lazy pattern as the other getters.
			PointerController = new PointerControllerImpl(heapPtr);
		}

		return PointerController;
	}

	/**
	 * MarkControllerオブジェクトを返す。初回呼び出し時に生成する。
	 */

	public MarkController getMarkController() {

		if (null == markController) {
			// Same lazy creation and reuse as the other controller getters.
			markController = new MarkControllerImpl(heapPtr);
		}

		return markController;
	}

	/**
	 * 内部ポインタを返します。
	 * 
	 * @return heapPtr 内部ポインタ
	 */
	public long getHeapPtr() {

		// Returns whatever a subclass stored in heapPtr; it stays 0 until one assigns it.
		return heapPtr;
	}

	/**
	 * ビューア部リクエスト要求を受けるListenerを登録します。<br>
	 * 登録したリスナーはsetActiveObjectでコアに渡されます。
	 * 
	 * @param listener リスナー
	 */
	public void setKeyControlListener(KeyControlListener listener) {
		// 内部のクラスに格納しておく
		cKeyControl = listener;
	}

	/**
	 * 画像更新を受けるListenerを登録します。<br>
	 * 登録したリスナーはsetActiveObjectでコアに渡されます。
	 * 
	 * @param listener リスナー
	 */
	public void setImageUpdateListener(ImageUpdateListener listener) {
		// 内部のクラスに格納しておく
		cImageUpdate = listener;
	}

	/**
	 * インジケータ等の状況変更イベントを受けるListenerを登録します。
	 * 
	 * @param listener リスナー
	 */
	public void setIndicatorEventListener(IndicatorEventListener listener) {
		// Stored only; if this is set after setActiveObject, only the field changes until
		// setActiveObject runs again.
		cIndicatorEventListener = listener;
	}

	/**
	 * 終了要求を受けるListenerを登録します。
	 * 
	 * @param listener リスナー
	 */
	public void setCloseRequestListener(CloseRequestListener listener) {
		// Stored only, like the other listener setters; it is read by setActiveObject.
		cCloseListener = listener;
	}

	/**
	 * コアにリスナーオブジェクトをセットします。 <br>
	 * 引数のリスナーに加えて、登録済みの以下のオブジェクトも渡します。<br>
	 * XmdfDraw<br>
	 * XmdfImageDecoder<br>
	 * XmdfTimer<br>
	 * ImageUpdateListener<br>
	 * KeyControlListener<br>
	 * IndicatorEventListener<br>
	 * CloseRequestListener<br>
	 * 
	 * @param listener1 バイブ要求リスナー
	 * @param media メディアアップデートリスナー
	 * @param backLightRequestListener バックライト要求リスナー
	 * @param mediaControlCmdListener メディア制御コマンドリスナー
	 * @param scrollUpdateListener スクロール更新リスナー
	 * @param basePath ベースパス
	 */
	public void setActiveObject(VibrationRequestListener listener1,
			MediaUpdateListener media,
			BackLightRequestListener backLightRequestListener,
			MediaControlCommandListener mediaControlCmdListener,
			ScrollUpdateListener scrollUpdateListener, String basePath) {

		try {
			// The current values of seven fields (cDraw, cXmdfUtil, cXmdfTimer and four listeners)
			// are interleaved with the six arguments into thirteen parameters, so every setter
			// must run before this call, and any field never set goes over as null. Because the
			// native method is static, this viewer instance itself is not one of the arguments.
			JNI_setActiveObject(cDraw,
					cXmdfUtil,
					cXmdfTimer,
					cImageUpdate,
					listener1,
					media,
					cKeyControl,
					cIndicatorEventListener,
					cCloseListener,
					backLightRequestListener,
					mediaControlCmdListener,
					scrollUpdateListener,
					basePath);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	/**
	 * XmdfDrawクラスを登録します。
	 * 
	 * @param draw xmdfドロー
	 */
	public void setDrawClass(XmdfDraw draw) {
		// Stored only; setActiveObject passes it to the core as its first argument.
		cDraw = draw;
	}

	/**
	 * XmdfImageDecoderを登録します。
	 * 
	 * @param decoder 画像デコードクラス
	 */
	public void setXmdfImageDecoder(XmdfImageDecoder decoder) {
		cXmdfUtil = decoder;
	}

	/**
	 * ミドルウェア側実装のタイマ処理インスタンスを登録します。
	 * 
	 * @param timer ミドルウェア側実装のタイマ処理インスタンス
	 */
	public void setXmdfTimer(XmdfTimer timer) {
		// Stored only; setActiveObject passes it to the core as its third argument, after the
		// image decoder.
		cXmdfTimer = timer;
	}

	/**
	 * コアを破棄します。
	 */
	public abstract void destroy();
}
