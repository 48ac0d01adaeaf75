package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdfBook.PointerInfo;

/**
 * マーク制御機能を提供する.
 * 
 *
 */
public interface MarkController {

	/** 開始オフセットを表す値 */
	public static final boolean START_CHANGE = true;
	/** 終了オフセットを表す値 */
	public static final boolean END_CHANGE = false;

	/** マーク矩形関連の定数 */
	public static final int MARK_RECT_DISP_ADJUST = 4;
	/**
	 * These adjustment and flag values are shared with implementations and callers, so changing
	 * them affects every user of the interface.
	 */
	public static final int MARK_RECT_MASK_ADJUST = 2;
	public static final int MARK_RECT_NO = 0;
	public static final int MARK_RECT_YES = 1;

	/**
	 * マーク情報の表示矩形を取得する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param mi
	 *            マーク情報
	 * @return マーク表示矩形
	 *
	 */
	public PointerInfo getMarkRect(MarkInfo mi);

	/**
	 * マーク機能用の文字選択範囲を、ピクセル値で指定して変更する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param isStart
	 *            文字選択範囲の開始／終了を示す定数
	 * @param pixelX
	 *            文字選択範囲の X 軸の値
	 * @param pixelY
	 *            文字選択範囲の Y 軸の値
	 * @return ポインタの情報
	 *
	 */
	public PointerInfo changeCharSel(boolean isStart, int pixelX, int pixelY);

	/**
	 * マーク情報をドキュメントより削除する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param mi
	 *            マーク情報
	 *
	 */
	public void clearUserMark(MarkInfo mi);

	/**
	 * ドキュメントの全てのマークを削除する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 *
	 */
	public void clearAllUserMark();

	/**
	 * マークの表示位置へ移動する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param mi
	 *            マーク情報
	 *
	 */
	public void jumpUserMark(MarkInfo mi);

	/**
	 * マーク情報をドキュメントに登録する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param mi
	 *            マーク情報
	 *
	 */
	public void setUserMark(MarkInfo mi);
 
	/**
	 * 選択されている色を変更する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param markColor
	 *            マークカラー
	 *
	 */
	public void setMarkColor(int markColor);

	/**
	 * 選択されている色を取得する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @return マークカラー
	 *
	 */
	public int getMarkColor();

	/**
	 * マーク情報を取得する.
	 * <dl>
	 * <dt>対応する処理結果
	 * </dt>
	 * <dd>
	 * <ul>
	 * <li>XMDF_OK
	 * <li>XMDF_ERROR_ARGUMENTOUTOFBOUND
	 * <li>XMDF_ERROR_INVALIDBOOKID
	 * <li>XMDF_ERROR_INVALIDSTATE
	 * <li>XMDF_ERROR_INTERNAL
	 * </ul>
	 * </dd>
	 * </dl>
	 * 
	 * @param flowIndex
	 *            検索対象フローインデックス
	 * @param offset
	 *            検索開始オフセット
	 * @return マーク情報
	 *
	 */
	public MarkInfo getUserMarkPos(int flowIndex, int offset);

}
