package jp.telbevo.reader.shelf;

/**
 * バックキーでホーム画面に戻るアニメーションのためのリスナ
 */
public interface OnBackToHomeListener {

    /** フェードイン 開始 **/
    public void onStartFadeIn();

    /** フェードイン 終了 **/
    public void onEndFadeIn();

    /** フェードアウト 開始 **/
    public void onStartFadeOut();

    /** フェードアウト 終了 **/
    public void onEndFadeOut();
}
