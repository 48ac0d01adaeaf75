/*
 * Singleton that turns error codes into dialogs and runs the recovery chosen by the user's button.
 * showAccessError posts a dialog on the UI thread with a DialogButtonListener, and the click leads
 * back into startFormatPractice, reLogin or refreshAccessStatus. The static callerState and
 * formatState are shared with DialogButtonListener, and formatState acts as a gate: a new access
 * error is only handled while it is INITIAL_VALUE, and resetState reopens it. The static helpers
 * buildErrorDialogInfo, buildDialogContent and getFailureMessage map download failure reasons and
 * server codes to string resource IDs and dialog data. restructureShelf rebuilds the shelf and
 * unlocks the screen.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import app.dialog.CommonDialog;
import app.dialog.HtmlDialog;
import app.dialog.MessageDialog;
import app.display.Logger2;
import app.prefs.AccountInfo;
import app.prefs.DownloadSettings;
import app.prefs.OwnerType;
import auth.AuthErrorRunnable;
import app.error.StoreException;
import app.error.DatabaseException;
import app.error.ApiException;
import app.error.ServerException;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.GroupViewFragmentBase;
import jp.telbevo.reader.shelf.ShelfUtil;
import popup.DoubleButtonDialogTask;
import app.error.ErrorReporter;
import app.tasks.DelayedRunnable2;
import toast.ui.ToastManager;

public final class AccessErrorHandler {

	/** 引渡し用情報取得キー */
	public static final String RESULT_KEY	= "accessResult";
	/** 引渡し用結果格納キー */
	public static final String DIALOG_KEY	= "accessErrDialog";
	
	/** 処理実行スレッド */
	public Thread worker = null;
	
	/** コンテキスト */
	public Context context;
	
	/** インスタンス */
	public static AccessErrorHandler instance;
	
	/** TAG */
	public final String tag = AccessErrorHandler.class.getSimpleName();
	
	/**
	 * 実行メイン処理<br>
	 */
	public final DelayedRunnable2 formatRunnable =  new DelayedRunnable2 (this,5);
	
	
	/** 処理実行ハンドラ */
	public final ActionMessageHandler handler = new ActionMessageHandler(this, 0);
	
	/** エラーコード */
	public int errorCode = 0;
	
	/** 利用者の状態 **/
	public static CallerSource callerState = CallerSource.INITIAL_VALUE;
	
	/** 蔵書フォーマットの状態 **/
	public static FormatState formatState = FormatState.INITIAL_VALUE;

	/** ダイアログ参照 */
	public MessageDialog reloginDialog = null;
	/**
	 * dismissDialogs cancels each of these that is showing and then sets all three to null.
	 */
	public CommonDialog errorDialog = null;
	public HtmlDialog progressDialog = null;
	
	/**
	 * インスタンスを取得する。<br>
	 * インスタンスが生成されていない場合は、インスタンスを生成し、それを返却する。<br>
	 * @return インスタンス
	 */
	public static synchronized AccessErrorHandler getInstance(){
		// Created on first use; the method is synchronized, so concurrent first calls get the same
		// object.
		if(null == instance){
			instance = new AccessErrorHandler();
		}
		return instance;
	}
	
	
	/** フォーマット前状態に初期化 */
	public static void resetState()
	{
		// Reopens the showAccessError gate and clears the code and detail held by ErrorReporter;
		// refreshAccessStatus ends with this call.
		callerState = CallerSource.INITIAL_VALUE;
		formatState = FormatState.INITIAL_VALUE;
		ErrorReporter.updateErrorCode(null);
		ErrorReporter.updateErrorDetail(null);
	}
	
	/**
	 * 認証エラーコードのチェック。<br>
	 * @param errCode エラーコード
	 * @return true:認証エラーに含まれる/false:対象エラーコードではない
	 */
	public static boolean isAccessErrorCode(int errCode){
		// Ten codes: the eight that buildDialogContent routes to DIALOG_ACCESS_ERROR, plus 10113
		// and 10114.
		return (10005 	== errCode ||
				10010 	== errCode ||
				10600 	== errCode ||
				10605 	== errCode ||
				21001 	== errCode ||
				30000 	== errCode ||
				10113 	== errCode ||
				10114 	== errCode ||
				10602 	== errCode ||
				10603 	== errCode );
	}
	
	/**
	 * ダイアログ再表示のための情報を生成。<br>
	 * @param contentsId コンテンツID
	 * @param r 失敗理由
	 * @param listener コンテンツイベントリスナ
	 * @return ダイアログ情報(表示しない場合はnull)
	 */
	public static ReaderFlags buildErrorDialogInfo(String contentsId,FailureReason r, ContentEventListener listener) {
		// Returns null for reasons 2 and 18 and for any unlisted reason. Otherwise it returns
		// flags in which enabled means the content is removed, and visible with level carries an
		// access code.
		ReaderFlags rf = new ReaderFlags();
		
		rf.enabled= false;
		rf.visible= false;
		rf.level= 0;
		rf.label= null;
    	// count and total hold string resource IDs; these defaults stay in place for reasons 10,
    	// 11, 12 and 16, which do not set them.
    	rf.count = 2131820779;
    	rf.total= 2131820616;
		
    	// Computed before the switch; getFailureMessage gives null outside reasons 5 to 12 and 16,
    	// and case 5 clears it again.
    	rf.label = getFailureMessage(r.getReason());
    	
		switch(r.getReason()){
		// Reason 2 only reloads the title map for this content and asks for no dialog.
		case 2:
			{
				BookDatabase.getInstance().loadTitleMap(contentsId);
			}
			return null;

		// Same values as the defaults; enabled stays false, so the content is kept.
		case 4:
			rf.total = 2131820616;
			rf.count = 2131820779;
			rf.enabled = false;
			break;
			
		case 5:
			rf.total= 2131821262;
			rf.count = 2131820611;
			rf.enabled = true;
			rf.label = null;
			break;
			
		case 6:
			rf.total= 2131820617;
			rf.count = 2131820637;
			rf.enabled = true;
			break;
			
		case 7:
		case 19:
			rf.total= 2131820618;
			rf.count = 2131820779;
			rf.enabled = true;
			break;

		case 8:
			rf.total = 2131820705;
			rf.count = 2131820779;
			rf.enabled = true;
			break;
			
		case 9:
			rf.total=  2131820706;
			rf.count = 2131820784;
			rf.enabled = true;
			break;

		// Reasons 10, 11, 12 and 16 keep the content and map to access codes: 10→10005, 11→10600,
		// 12→10010, 16→30000.
		case 10:
			rf.enabled = false;
			rf.visible = true;
			rf.level= 10005;
			break;
			
		case 11:
			rf.enabled = false;
			rf.visible = true;
			rf.level = 10600;
			break;
			
		case 12:
			rf.enabled = false;
			rf.visible = true;
			rf.level = 10010;
			break;
			
		case 16:
			rf.enabled = false;
			rf.visible = true;
			rf.level = 30000;
			break;

		case 18:
			// Reason 18 is handled entirely by the listener, with no dialog.
			listener.onNoSupportContent(contentsId);

			return null;
			
		case 20:
			DownloadSettings downloadSettings = DownloadSettings.instance;
			// Settings are reloaded before owner is read, so the title follows the stored owner
			// type: USER gets one resource, and any other owner gets another.
			downloadSettings.load(MainApplication.appContext);
			OwnerType ownerType = downloadSettings.owner;
			switch (ownerType) {
			case USER:
				rf.total= 2131820619;
				break;
			default:
				rf.total= 2131820836;
				break;
			}
			rf.count = 2131820779;
			rf.enabled = false;
			break;
			
		default:
			return null;
		}
		// エラーコードを更新できなかった場合は取得したコードを使う
		if (ErrorReporter.updateErrorCode(String.valueOf(rf.level)) == false) {
			String errCode = ErrorReporter.getErrorCode();
			if (errCode != null) {
				rf.level = Integer.parseInt(errCode);
				rf.enabled = false;
				rf.visible = true;
			}
		}
		
		// 削除対象の場合はコンテンツを削除
		if(rf.enabled == true){
			// Runs after the reporter check, so an override there also prevents the removal.
			listener.onRemove(contentsId);
		}
		return rf;
	}


	/**
	 * エラーコードからエラーダイアログ内容構築。<br>
	 * @param context コンテキスト
	 * @param errCode エラーコード
	 * @param errMsg エラーメッセージ(サーバーから返却されたエラーメッセージの内容補完用)
	 * @param map ダイアログ内容の格納先
	 * @return エラーダイアログ内容
	 */
	public static DialogType buildDialogContent(Context context ,int errCode,String errMsg, HashMap<String,Object> map){
		// Fills map only when it returns DIALOG_SHOW; for code 0 and for the eight access codes,
		// map is left untouched.
		int dialogTitleId = 2131820756;
		DialogType destDialog = DialogType.DIALOG_NONE;

		switch (errCode){
		// エラーなしの場合
		case 0:
			// 何もせずに抜ける
			return destDialog;

		case 10002:
		case 10008:
		case 10011:
		case 10104:
		case 20001:
			// These codes keep the server message and get their own title.
			dialogTitleId = 2131820615;
			break;

		// アクセスエラーは別途処理する
		case 10005:
		case 10010:
		case 10600:
		case 10602:
		case 10603:
		case 10605:
		case 21001:
		case 30000:
			return DialogType.DIALOG_ACCESS_ERROR;

		case 10113:
		case 10114:
		case 20000:
		case 20002:
		case 20004:
		case 30001:
		case 80001:
		case 80002:
			dialogTitleId = 2131820597;
			break;
		case 10201:
		case 10207:
			 dialogTitleId = 2131820902;
			 break;
		case 20005:
			// Keeps the default title and the server message unchanged.
			break;
		case 90000:
			// Appends a resource line below the server message, separated by a newline.
			errMsg = errMsg + "\n" + context.getResources().getString(2131820785);
			dialogTitleId = 2131820637;
			break;
		default:
			// Unknown codes lose the server message in favour of a generic resource string, under
			// the default title.
			errMsg = context.getResources().getString(2131820743);
			break;
		}

		// Callers read back "titleId" as an Integer and "message" as a String.
		map.put("titleId",dialogTitleId);
		map.put("message",errMsg);
		destDialog = DialogType.DIALOG_SHOW;

		return destDialog;
	}


	/**
	 * アクセスエラー処理。<br>
	 * @param errCode エラーコード
	 * @param callerSrc 呼び出し元情報
	 * @param message エラーメッセージ(サーバーから返却されたエラーメッセージの内容補完用)
	 */
	public final void showAccessError(int errCode,CallerSource callerSrc,String message){
		String dispMessage = null;
		DialogButtonListener listener = null;
		
		// Both are stored before the gate check, so even a call that is skipped updates them.
		callerState = callerSrc;
		errorCode = errCode;

		Context context = MainApplication.appContext;
		
		if(formatState != FormatState.INITIAL_VALUE) //現状の状態が初期状態ではない場合は処理skip
		{
	        ToastManager.getInstance().forceHide();
			return;
		}
		else{
			// Set before the dialog is posted, so further errors are skipped until the state is
			// reset.
			formatState = FormatState.SHOW_DIALOG_STATE;
			switch (errCode){
			case 10005:
				// The text is a resource string followed by the server message in brackets, or by
				// the code, for example "(10005)", when message is null.
				dispMessage = context.getResources().getString(2131820643);
				if(null == message){
					dispMessage += "(" + errorCode + ")";
				}
				else{
					dispMessage += "(" + message + ")";
				}
				// A which-0 listener routes the click by callerState.
				listener = new DialogButtonListener(this, 0);
				MainApplication.currentActivity.runOnUiThread(new ConfirmDialogTask(this, 2131820716, dispMessage, listener));
				break;
			case 10010:
			case 10605:
				dispMessage = context.getResources().getString(2131820714);
				if(null == message){
					dispMessage += "(" + errorCode + ")";
				}
				else{
					dispMessage += "(" + message + ")";
				}
				listener = new DialogButtonListener(this, 0);
				MainApplication.currentActivity.runOnUiThread(new ConfirmDialogTask(this, 2131820730, dispMessage, listener));
				break;
			case 10600:
			case 10603:
				dispMessage = context.getResources().getString(2131820713);
				if(null == message){
					dispMessage += "(" + errorCode + ")";
				}
				else{
					dispMessage += "(" + message + ")";
				}
				// Two-button dialog: the which-2 listener calls refreshAccessStatus, and the
				// which-0 listener routes by callerState.
				listener = new DialogButtonListener(this, 2);
				DialogButtonListener listener2 = new DialogButtonListener(this, 0);
				MainApplication.currentActivity.runOnUiThread(new DoubleButtonDialogTask(this, dispMessage,listener,listener2, 1));
				break;
			case 21001:
			case 10602:
				dispMessage = context.getResources().getString(2131820623);
				if(null == message){
					dispMessage += "(" + errorCode + ")";
				}
				else{
					dispMessage += "(" + message + ")";
				}
				listener = new DialogButtonListener(this, 0);
				MainApplication.currentActivity.runOnUiThread(new ConfirmDialogTask(this, 2131820633, dispMessage, listener));
				break;
			case 30000:
				// All downloads are cancelled first; the which-1 listener then leads to reLogin.
				ShelfUtil.cancelAllContentsDownload();

				dispMessage = ShelfUtil.getAuthenticationMessage(context,(message == null)?String.valueOf(errorCode):message);
				listener = new DialogButtonListener(this, 1);
				CommonEnvironment.activity.runOnUiThread(new AuthErrorRunnable(this,dispMessage,listener,1));
				break;
			default:
				// Unknown codes show no dialog, so formatState goes back to INITIAL_VALUE and
				// later errors are not skipped.
				formatState = FormatState.INITIAL_VALUE;
				Logger2.warn();
				break;
			}
		}

        // The toast is hidden on every path that gets past the gate.
        ToastManager.getInstance().forceHide();
	}
	
	
	/**
	 * フォーマット処理を開始する。<br>
	 */
	public final void startFormatPractice(){
		// Setting this state first makes showAccessError skip new errors while formatting runs.
		formatState = FormatState.FORMAT_PRACTICE_STATE;
		
		Context context = MainApplication.currentActivity;
		
		// The thread is created and started even when the current activity is not a
		// BSFragmentActivity; only the screen lock and cleanup depend on that check.
		worker = new Thread(formatRunnable);
		if (context instanceof BSFragmentActivity) {

			BSFragmentActivity bsActivity = (BSFragmentActivity) context;

			// スクリーンロックする
			bsActivity.lockScreen();
			// 認証完了コードのリスナ消去
			bsActivity.unregisterSyncListener();


			// 全スタック中のフラグメントを取り除く
			bsActivity.RemoveAllStackedFragment();
			// The toast carries this class's tag.
			ToastManager.getInstance().show(context.getResources().getString(2131820729),this.tag,bsActivity.getShelfToastView());
		}
		worker.start();

	}
    
	/**
	 * 再ログイン処理。<br>
	 */
	public final void reLogin() {
		// formatState is left unchanged here; only the screen is prepared and the credentials are
		// cleared.
		Activity currentActivity = CommonEnvironment.activity;

		if (currentActivity instanceof BSFragmentActivity) {

			BSFragmentActivity bsActivity = (BSFragmentActivity) currentActivity;

			// スクリーンロックする
			bsActivity.lockScreen();
			// 認証完了コードのリスナ消去
			bsActivity.unregisterSyncListener();
			// 全スタック中のフラグメントを取り除く
			bsActivity.RemoveAllStackedFragment();
		}

		// ユーザIDクリア
		AccountInfo.INSTANCE.userId = "";
		// 認証キークリア
		try {
			// A StoreException is only printed, so the handler message below is still sent.
			BookApi.getInstance().saveAuthKey("");
		} catch (StoreException e) {
			e.printStackTrace();
		}
		
		handler.sendEmptyMessage(1);

	}
	

	/**
	 * サービス利用状態の確認。<br>
	 */
	public final void refreshAccessStatus() {

		// Asks the server for the current status. If it reports an access code, control goes back
		// into showAccessError and the method returns without resetState. Otherwise it shows the
		// server message or a generic one, unregisters the sync listener and resets the state.
		ReaderModel session = BookApi.getInstance().getSession();
		Context context = MainApplication.currentActivity;
		this.context = context.getApplicationContext();
		int titleId = 2131820756;
		boolean showMessageFlg = true;
		String message;

		try {
			// サービス利用状態の問い合わせ。
			BookApi.getInstance().connectTerminal(session);

			// 処理成功
			if(session.ready){
				// サービス利用制限状態の取得チェック。
				GeneralResponseModel response = session.response;
				// A local variable that shadows the errorCode field.
				int errorCode = 0;
				boolean hasAccessError = false;
	
				if (response != null) {
					// A non-numeric code throws NumberFormatException, which propagates because
					// only ServerException and ApiException are caught.
					errorCode = Integer.valueOf(response.getErrorCode());
					switch(errorCode)
					{
					case 10005:
					case 10010:
					case 10600:
					case 10605:
					case 21001:
					case 30000:
					case 10602:
					case 10603:
						hasAccessError = true;
					}
				}
						
				if(hasAccessError)
				{
					// Needed because showAccessError does nothing unless formatState is
					// INITIAL_VALUE.
					formatState = FormatState.INITIAL_VALUE;
					showAccessError(errorCode, callerState,null);
					return;
				}
				// With no response, the generic string is used, under the default title.
				message = (session.response == null) ? this.context.getString(2131820743) : session.response.getErrorMessage();
			} else {
				// When the session is not ready, no dialog is shown, but the unregister and reset
				// below still run.
				message = null;
				titleId = 0;
				showMessageFlg = false;
			}
		} catch (ServerException e) {
			Logger2.error(e);
			message = context.getResources().getString(2131820743);
		} catch (ApiException e) {
			Logger2.error(e);
			message = context.getResources().getString(2131820743);
		}
		
		// ダイアログ表示
		if (showMessageFlg) {
			// No listener is given, so the click triggers no follow-up action.
			MainApplication.currentActivity.runOnUiThread(new ConfirmDialogTask(this, titleId,message, null));
		}
		
		if(context instanceof BSFragmentActivity){
			// 認証完了コードのリスナ消去
			((BSFragmentActivity)context).unregisterSyncListener();
		}

		resetState();
			
	}


	
	/**
	 * ダイアログをすべて消去。<br>
	 */
	public final void dismissDialogs()
	{
		// Only dialogs that are showing are cancelled, but all three references are cleared at the
		// end.
		if(null != reloginDialog)
		{
			if(reloginDialog.dialog.isShowing())
			{
				reloginDialog.cancel();
			}
		}
		if(null != errorDialog)
		{
			if(errorDialog.dialog.isShowing())
			{
					errorDialog.cancel();
			}
		}
		if(null != progressDialog)
		{
			if(progressDialog.dialog.isShowing())
			{
				if(progressDialog.dialog != null){
					progressDialog.dialog.cancel();
				}
			}		
		}
		
		reloginDialog = null;
		errorDialog = null;
		progressDialog = null;
	}
	
	
	/** エラーコードをもとにエラーメッセージを表示する文字列を取得する。 */
	public static String getFailureMessage(int errorCode) {
		// Returns a resource string for reasons 5 to 12 and 16, and null for everything else,
		// including 4, 19 and 20.
		Context c = MainApplication.appContext;

		switch (errorCode) {
		case 5:
			return c.getResources().getString(2131820733);
		case 6:
			return c.getResources().getString(2131820734);
		case 7:
			return c.getResources().getString(2131820735);
		case 8:
			return c.getResources().getString(2131820736);
		case 9:
			return c.getResources().getString(2131820737);
		case 10:
			return c.getResources().getString(2131820738);
		case 11:
			return c.getResources().getString(2131820739);
		case 12:
			return c.getResources().getString(2131820740);
		case 16:
			return c.getResources().getString(2131821040);
		}
		return null;
	}
	
    /** 本棚の再構築 */
    public static void restructureShelf(){
		// Assumes the current activity is a BSFragmentActivity; any other activity makes this cast
		// throw ClassCastException.
		BSFragmentActivity bsActivity = (BSFragmentActivity) MainApplication.currentActivity;

		bsActivity.restructShelfInfo();

		if (bsActivity.getCurFragment() != null) {
	        // A group view is left through the back key before the shelf fragment is rebuilt.
	        if (bsActivity.getCurFragment() instanceof GroupViewFragmentBase) {
	        	//グループ表示だったらバックキーを押したことにして本棚表示に戻す
	        	bsActivity.onBackKeyPressed();
	        }
		}
		bsActivity.restructShelfFragment(true);
		// Releases the screen lock taken in startFormatPractice or reLogin.
		bsActivity.unlockScreen();
        ToastManager.getInstance().forceHide();
    }
}
