/*
 * Reference-counts callers of XmdfApp, so XmdfApp.initializeAll runs only for the first
 * initializeAll call and XmdfApp.destroyAll runs only when the count returns to zero.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.XmdfApp;

/**
 * ポータル・ビューワが連動動作をする為の機構を提供するクラス
 *
 *
 */
public class XmdfAppManager {

    /** 初期化を呼び出した回数 */
    private static int mRequestInitializeCount = 0;

    /**
     * コンストラクタ
     */
    private XmdfAppManager() {
    }

    /**
     * アプリケーション全体を破棄します<br>
     * XmdfApp.initializeAll(int id)の破棄処理<br>
     * コントローラ系ライブラリの利用をやめる場合はこのメソッドを呼び出します
     */
    public static void destroyAll() {
        mRequestInitializeCount--;
        if (mRequestInitializeCount == 0) {
            XmdfApp.destroyAll();
        }
    }

    /**
     * アプリケーション全体を初期化します<br>
     * XmdfApp.initializeAll(int id)の初期化処理<br>
     * コントローラ系ライブラリの利用を開始する場合はこのメソッドを呼び出します
     *
     * @param id
     *            ID
     */
    public static void initializeAll(int id) {
        // The id passed by later calls is ignored. Example: two initializeAll calls followed by
        // one destroyAll leave the count at 1, and nothing is destroyed.
        if(mRequestInitializeCount == 0){
            XmdfApp.initializeAll(id);
        }
        mRequestInitializeCount++;
    }
}
