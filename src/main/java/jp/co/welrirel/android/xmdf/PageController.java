package jp.co.welrirel.android.xmdf;

/**
 * ページ移動機能を提供する.
 * 
 *
 */
public interface PageController {

	/**
	 * 指定したセル位置に移動する.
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
	 * @param cellNum
	 *            移動先のセル位置
	 *
	 */
	public void jumpByCell(int cellNum);

	/**
	 * 指定したインデックスに移動する.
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
	 *            移動先のフローインデックス
	 * @param offset
	 *            移動先のオフセット
	 * @param align
	 *            位置合わせフラグ
	 * @param reserve
	 *            フラグ
	 *
	 */
	public void jumpByIndex(int flowIndex, int offset, boolean align, boolean reserve);

	/**
	 * 指定した比率分に移動する.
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
	 * @param rate
	 *            指定する比率
	 *
	 */
	public void jumpByRate(int rate);

	/**
	 * 指定したブックマーク位置に移動する.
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
	 * @param bookMark
	 *            ブックマーク情報
	 *
	 */
	public void jumpToBookMark(BookMark bookMark);

	/**
	 * ドキュメントの最後に移動する.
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
	 *
	 */
	public void jumpToEnd();

	/**
	 * ドキュメントの先頭に移動する.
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
	 *
	 */
	public void jumpToTop();

	/**
	 * 次の履歴に移動する.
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
	 * 
	 */
	public void nextHistory();

	/**
	 * 前の履歴に移動する.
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
	 */
	public void prevHistory();

	/**
	 * 前のページが存在するか判定する.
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
	 * 
	 * @return 判定結果
	 *
	 */
	public boolean hasBackwardPage();

	/**
	 * 次のページが存在するか判定する.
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
	 * 
	 * @return 判定結果
	 *
	 */
	public boolean hasForwardPage();

}
