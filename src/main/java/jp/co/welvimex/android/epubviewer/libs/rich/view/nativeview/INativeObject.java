package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;

/**
 * nativeパッケージ内で共有するインターフェイス
 *
 */
public interface INativeObject {

    /**
     * Epubファイルを取得する
     *
     * @return Epubファイル
     */
    public IRichEpubFile getEpubFile();

    /**
     * すべてのViewからリンクされるジェスチャリスナを取得する
     *
     * @return ジェスチャリスナ
     */
    public PageViewGestureListener getGestureListener();

    /**
     * Epubのリソースを取得する際に使用するベースとなるURLを取得する
     *
     * @return　Epub内のリソースを取得する際に使用するベースとなるURL
     */
    public String getBaseUrl();

    /**
     * Epub表示の設定を取得する
     *
     * @return Epub表示の設定
     */
    public IViewerSetting getSetting();

    /**
     * View全体のスケーリングのためのサイズ指定とスケーリング情報
     *
     * @return view全体のスケーリングのためのサイズ指定とスケーリング情報
     */
    public WindowSize getWindowSize();

}
