package jp.co.welrirel.android.xmdf;

/**
 * PageView制御を行う。
 *
 */

public interface ComicController {

    /**
     * PageViewレベルの取得。
     * @return : PageViewレベルの設定値
     */
    int getPageViewLevel();

    /**
     * PageViewレベルの取得。
     * @return :取得したPageViewレベル数
     */
    int getPageViewLevelNum();

    /**
     * PageViewを開く。
     */
    void openPageView();

    /**
     * PageViewのレベル設定。
     * @param level : PageViewレベル設定値
     */
    void setPageViewLevel(int level);
}
