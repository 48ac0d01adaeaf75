/*
 * Keeps the toast windows for a set of pages in static collections shared by every instance of
 * this Android service, and decides which one is visible. `pageKeys` holds the page order, and its
 * last entry counts as the frontmost page. `pageViews` maps each key to its window, and
 * `shownKeys` can let the front toast show even when `showAllToasts` is off. `onCreate` rebuilds
 * the stores and `onDestroy` cancels and drops them, so `updateVisibility` needs the stores to
 * exist and a window for each key in `pageKeys`. A client binds by sending the
 * `ICustomToastService` class name as the intent action.
 */
package jp.telbevo.reader.toast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.telbevo.reader.service.toast.ICustomToastService;

import toast.ui.ToastServiceStub;
import toast.ui.ToastWindow;

public class CustomToastService extends Service {

    /**
     * Set from `WINDOW_SERVICE` in `onCreate`.
     */
    public WindowManager windowManager;
    /**
     * Bound to the main looper in `onCreate`, so posted work runs on the UI thread.
     */
    public Handler handler;

    // 識別コードごとのトーストView
    public static HashMap<String, ToastWindow> pageViews;
    // トースト表示順管理配列
    public static ArrayList<String> shownKeys;
    // トースト有効なページの管理配列
    public static ArrayList<String> pageKeys;

    /**
     * When true, even the front toast is hidden.
     */
    public boolean suppressed;
    /**
     * When true, the front toast is shown whether or not its key is in `shownKeys`.
     */
    public boolean showAllToasts = true;

    public final ToastServiceStub binder = new ToastServiceStub(this);

    /*
     * 管理用インスタンスが未生成の場合に生成する
     */
    public static void initStores(CustomToastService service) {
        // インスタンス初期化
        if (pageViews == null) {
            // Each store is created only when null, so entries from earlier calls are kept.
            pageViews = new HashMap();
        }
        // 生成済みIDの配列を作成
        if (shownKeys == null) {
            shownKeys = new ArrayList();
        }
        // トースト有効なページの管理配列を作成
        if (pageKeys == null) {
            pageKeys = new ArrayList();
        }
    }

    /*
     * 最前面のトースト以外を非表示にする
     */
    public static void updateVisibility(CustomToastService service) {
    	String tofID;
    	// 管理配列に登録されているトーストの数を確認
    	int size = pageKeys.size();
    	// An empty `pageKeys` leaves every window untouched. With `pageKeys` [a, b, c], a and b
    	// are hidden, and c alone is judged by the flags.
    	for (int i=0; i<size; i++) {
    		// 識別コードを取得
    		tofID = (String) pageKeys.get(i);
    		// トーストView取得
    		ToastWindow toastView = pageViews.get(tofID);
    		// 最前面のトーストは条件に応じて表示状態に切り替え (0:表示 4:非表示)
    		if (i == size - 1) {
	    		boolean shownContain = shownKeys.contains(tofID);
	            // Example: `suppressed` false, `showAllToasts` false and c missing from
	            // `shownKeys` gives 4, so c is hidden as well.
	            int nType = ( ! service.suppressed && (service.showAllToasts || shownContain)) ? 0 : 4;
	            toastView.setViewVisibility(nType);
    		} else {
    			// 最前面以外のトーストは非表示状態に切り替え
    			toastView.setViewVisibility(4);
    		}
    	}
    }

    /*
     *  サービス
     */
    @Override
    public final IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Any other action returns null, so the bind is refused.
        if (ICustomToastService.class.getName().equals(intent.getAction())) {
            ret = binder;
        }
        return ret;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // 初期化
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler(getMainLooper());
        // Windows left in the static stores by an earlier instance are cancelled before fresh
        // empty stores replace them.
        clearStores();
        // インスタンスを生成
        pageViews = new HashMap();
        shownKeys = new ArrayList();
        pageKeys = new ArrayList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        clearStores();
    }

    public static void clearStores() {
        // トーストインスタンス解放
        if (pageViews != null) {
            try {
                // An exception from any `cancel` ends the loop and is swallowed, and the map is
                // cleared either way.
                Iterator it = pageViews.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ToastWindow> entry = (Map.Entry) it.next();
                    entry.getValue().cancel();
                }
            } catch (Exception ignored) {}
            // 生成済みトーストの登録を消す
            pageViews.clear();
            // Once the stores are null, `updateVisibility` needs `initStores` or `onCreate` to run
            // first.
            pageViews = null;
        }
        // トースト表示順管理配列をクリア
        if (shownKeys != null) {
        	shownKeys.clear();
        	shownKeys = null;
        }
        // トースト有効なページの管理配列をクリア
        if (pageKeys != null) {
        	pageKeys.clear();
        	pageKeys = null;
        }
    }
}
