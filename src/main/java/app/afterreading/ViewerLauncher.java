package app.afterreading;

import app.error.DrmException;

import jp.telbevo.reader.shelf.BSFragmentActivity;

/**
 * ビューワ起動時のイベントを受け取るリスナ実装を登録するインターフェイス
 */
public interface ViewerLauncher {

	/**
	 * ビューワが起動される直前のイベント
	 * 
	 * @param activity
	 *            起動元のアクティビティ
	 * @param viewerBook
	 *            ビューワ表示を行う書籍情報
	 */
	public void onViewerOpening(BSFragmentActivity activity, ViewerBook viewerBook);

	/**
	 * ビューワが起動された直後のイベント
	 * 
	 * @param activity
	 *            起動元のアクティビティ
	 * @param viewerBook
	 *            ビューワ表示を行う書籍情報
	 */
	public void onViewerOpened(BSFragmentActivity activity, ViewerBook viewerBook);

	/**
	 * ビューワ起動時のアカウント認証状況チェックのイベント
	 * 
	 * @param activity
	 *            起動元のアクティビティ
	 * @param viewerBook
	 *            ビューワ表示を行う書籍情報
	 * @return trueなら認証済み、falseなら未認証
	 * @throws DrmException
	 */
	public boolean checkViewerOpenable(BSFragmentActivity activity, ViewerBook viewerBook) throws DrmException;
}
