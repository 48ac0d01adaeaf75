/*
 * Receives numbered messages on an Android Handler and turns each into a call on a registered
 * listener interface. Senders put an event code in Message.what and, for most codes, a payload in
 * Message.obj: a String, a String array, or an Object array. handleMessage picks the case by code,
 * unpacks the payload, and calls the matching listener method only when that listener is non-null.
 * Listeners live in one field per interface. They are set through the setOn...Listener methods and
 * cleared together by initListener, and the field's value when a message is handled decides who is
 * called.
 */
package jp.telbevo.reader.util.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.HttpAuthHandler;

import app.display.Logger2;

/**
 * As a Handler, every dispatch below runs on the thread of the Looper this handler is bound to.
 * With the implicit no-argument constructor, that is the Looper of the thread that created the
 * object, so listeners are called there and not on the thread that sent the message.
 */
public class WebIfHandler extends Handler {
    private static final String LOG_TAG = "WebIF-Handler";

    /**
     * UserID設定
     */
    public static final int WEB_IF_SETUID = 102;

    /**
     * 本を開く指示
     */
    public static final int WEB_IF_READBOOK = 100;

    /**
     * URL変更指示
     */
    public static final int WEB_IF_URL = 101;

    /**
     * UserIDと任意のメッセージを表示
     */
    public static final int WEB_IF_SETUID_MESSAGE = 103;

    /**
     * UserIDと追加情報のキーと値を設定
     */
    public static final int WEB_IF_SETUID_KEY = 110;

    /**
     * WebBrowserを開く指示
     */
    public static final int WEB_IF_OPENBROWSER = 105;

    /**
     * WebBrowserでのPage開始完了指示
     */
    public static final int WEB_IF_PAGESTARTED = 106;

    /**
     * WebBrowserでのPage完了指示
     */
    public static final int WEB_IF_PAGEFINISHED = 107;

    /**
     * WebBrowserでのPage受信失敗指示
     */
    public static final int WEB_IF_PAGEFAILED = 108;

    /**
     * 登録ページ表示指定
     */
    public static final int WEB_IF_REGISTERPAGE = 104;

    /**
     * 購入の完了宣言
     */
    public static final int WEB_IF_PURCHASECOMPLETE = 109;

    /**
     * BASIC認証ダイアログ表示指示
     */
    public static final int WEB_IF_BASICAUTH_ENTRY = 115;

    /**
     * オフライン更新
     */
    public static final int WEB_IF_OFFLINE_REFRESH = 116;

    /**
     * BinBViewer終了を通知する
     */
    public static final int WEB_IF_OFFLINE_CLOSED_BINBVIEWER = 205;

    /**
     * 仮会員登録完了
     */
    public static final int WEB_IF_MEMBER_TEMP_COMPLETE = 118;

    /**
     * 本会員登録完了
     */
    public static final int WEB_IF_MEMBER_COMPLETE = 119;

    /**
     * 認証エラー削除
     */
    public static final int WEB_IF_AUTHENTICATION_ERROR_DELETE = 202;

    /**
     * 他のアプリにコピーするための、コピー用画面をブラウザーから表示する
     */
    public static final int WEB_IF_COPY = 204;

    /**
     * ＳＳＭレンダリング終了通知
     */
    public static final int WEB_IF_RENDERING_FINISHED = 200;

    /**
     * 例外発生
     */
    public static final int WEB_IF_EXCEPTION = 201;


    /**
     * Each case casts msg.obj to the shape its code expects, so the sender and this switch share a
     * payload contract per code. A wrong type throws ClassCastException and a too-short array
     * throws ArrayIndexOutOfBoundsException, both escaping handleMessage on the Looper thread.
     */
    @Override
    public void handleMessage(Message msg) {
        int intPlayTime = msg.what;


        // Traced for every message, including codes that fall through to the default case.
        Logger2.trace();

        switch (msg.what) {
            // The payload is a single String. A null obj passes through as a null argument rather
            // than failing, because casting null succeeds.
            case WEB_IF_READBOOK:
            {
                // A non-String obj throws ClassCastException here, before the listener check, so
                // it fails even when no listener is set.
                String strUrl = (String)msg.obj;
                if (mOnReceivedSchemaListener != null) {
                    mOnReceivedSchemaListener.OnReceivedSchema(strUrl);
                }
                break;
            }

            // Shares the listener with WEB_IF_READBOOK but calls its second method, so one
            // OnReceivedSchemaListener serves both codes.
            case WEB_IF_URL:
            {
                String strUrl = (String)msg.obj;
                if (mOnReceivedSchemaListener != null) {
                    mOnReceivedSchemaListener.OnReceivedUrl(strUrl);
                }
                break;
            }

            // Signal only: msg.obj is ignored here, as in every case that passes no arguments.
            case WEB_IF_REGISTERPAGE:
            {
                if (mOnNotifyRegisterPageListener != null) {
                    mOnNotifyRegisterPageListener.OnNotifyRegisterPage();
                }
                break;
            }

            // Uses the one-argument OnSetUserID overload. The same listener also receives
            // WEB_IF_SETUID_MESSAGE and WEB_IF_SETUID_KEY.
            case WEB_IF_SETUID:
            {
                String strUserID = (String)msg.obj;
                if (mOnSetUserIDListener != null) {
                    mOnSetUserIDListener.OnSetUserID(strUserID);
                }
                break;
            }

            // The payload is a String array of at least two elements: index 0 becomes the first
            // argument and index 1 the second argument of the two-argument overload. Unlike the
            // String cases, a null obj throws NullPointerException at strs[0].
            case WEB_IF_SETUID_MESSAGE:
            {
                String[] strs = (String[])msg.obj;
                String strUserID = strs[0];
                String strMSG = strs[1];
                if (mOnSetUserIDListener != null) {
                    mOnSetUserIDListener.OnSetUserID(strUserID, strMSG);
                }
                break;
            }

            case WEB_IF_PURCHASECOMPLETE:
            {
                if (mOnPurchaseCompleteListener != null) {
                    mOnPurchaseCompleteListener.OnPurchaseComplete();
                }
                break;
            }

            // The payload is the URL String, handed on unchanged.
            case WEB_IF_OPENBROWSER:
            {
                String strUrl = (String)msg.obj;
                if (mOnReceivedOpenBrwserListener!=null) {
                    mOnReceivedOpenBrwserListener.OnReceivedOpenBrwser(strUrl);
                }
                break;
            }

            // The array layout is {url, title}; for example {"a", "b"} gives
            // OnReceivedPageStarted("a", "b"). WEB_IF_PAGEFINISHED uses the same layout.
            case WEB_IF_PAGESTARTED:
            {
                String strs[] = (String[])msg.obj;
                String strUrl = strs[0];
                String strTitle = strs[1];
                if (mOnReceivedPageStartedListener!=null) {
                    mOnReceivedPageStartedListener.OnReceivedPageStarted(strUrl, strTitle);
                }
                break;
            }

            case WEB_IF_PAGEFINISHED:
            {
                String strs[] = (String[])msg.obj;
                String strUrl = strs[0];
                String strTitle = strs[1];
                if (mOnReceivedPageFinishedListener!=null) {
                    mOnReceivedPageFinishedListener.OnReceivedPageFinished(strUrl, strTitle);
                }
                break;
            }

            // The layout differs from the page-started and page-finished cases: it is {code,
            // message, url}, with the code as decimal text. For example, {"-2", "m", "u"} gives
            // OnReceivedPageFailure(-2, "m", "u").
            case WEB_IF_PAGEFAILED:
            {
                String strs[] = (String[])msg.obj;
                String strURL = strs[2];
                String strMSG = strs[1];
                // Parsed before the listener check, so a code that is not a decimal integer throws
                // NumberFormatException even when no failure listener is set.
                int nCode     = Integer.parseInt(strs[0]);
                if (mOnReceivedPageFailureListener != null) {
                    mOnReceivedPageFailureListener.OnReceivedPageFailure(nCode, strMSG, strURL);
                }
                break;
            }

            // The array layout is {key, value}. It is routed to OnSetUserInfo on the user-ID
            // listener rather than to a listener of its own.
            case WEB_IF_SETUID_KEY:
            {
                String[] strs = (String[] )msg.obj;
                String strKey = strs[0];
                String strValue = strs[1];
                if (mOnSetUserIDListener != null) {
                    mOnSetUserIDListener.OnSetUserInfo(strKey, strValue);
                }
                break;
            }

            // The only case that tolerates a null obj; in that case it does nothing. Otherwise the
            // payload is an Object array {HttpAuthHandler, host, realm}, and the handler object
            // itself reaches the listener. Answering the request through it is left to the
            // listener; nothing here does so.
            case WEB_IF_BASICAUTH_ENTRY:
                if (msg.obj != null) {
                    Object[] obj = (Object[])msg.obj;
                    HttpAuthHandler handler = (HttpAuthHandler) obj[0];
                    String host = (String) obj[1];
                    String realm = (String) obj[2];
                    if (mOnBasicAuthenticationListener != null) {
                        mOnBasicAuthenticationListener.OnBasicAuthEntry(handler, host, realm);
                    }
                }
                break;

            // Signal-only codes run from here through WEB_IF_COPY: each just calls its own
            // listener when one is set.
            case WEB_IF_OFFLINE_REFRESH:
                if (mOnOfflineRefreshListener != null) {
                    mOnOfflineRefreshListener.OnOfflineRefresh();
                }
                break;

            case WEB_IF_OFFLINE_CLOSED_BINBVIEWER:
                if (mOnOfflineClosedBinBViewerListener != null) {
                    mOnOfflineClosedBinBViewerListener.OnOfflineClosedBinBViewer();
                }
                break;

            case WEB_IF_MEMBER_TEMP_COMPLETE:
                if (mOnMemberTempCompleteListener != null) {
                    mOnMemberTempCompleteListener.OnMemberTempComplete();
                }
                break;

            case WEB_IF_MEMBER_COMPLETE:
                if (mOnMemberCompleteListener != null) {
                    mOnMemberCompleteListener.OnMemberRegisterComplete();
                }
                break;

            case WEB_IF_AUTHENTICATION_ERROR_DELETE:
                if (mOnAuthenticationErrDelListener != null) {
                    mOnAuthenticationErrDelListener.OnAuthenticationErrDel();
                }
                break;

            case WEB_IF_COPY:
                if (mOnCopyListener!=null) {
                    mOnCopyListener.OnCopyListener();
                }
                break;

            // The payload is the stack trace already rendered as a String, not a Throwable.
            case WEB_IF_EXCEPTION:
            {
                String strStackTrace = (String)msg.obj;
                if (mOnExceptionListener != null) {
                    mOnExceptionListener.OnException(strStackTrace);
                }
                break;
            }

            // The WEB_IF_RENDERING_FINISHED code is delivered to the OnRenderProcessGoneListener
            // slot. This case is the only link between the two.
            case WEB_IF_RENDERING_FINISHED:
                if (mOnRenderProcessGoneListener != null) {
                    mOnRenderProcessGoneListener.OnRenderProcessGone();
                }
                break;

            // Handler's own handleMessage does nothing, so an unrecognised code is dropped after
            // the trace above.
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * WebIF:Handlerのすべてのリスナーを初期化します
     */
    public void initListener() {
        // Nulls all seventeen listener fields but leaves message handling in place: later messages
        // are still consumed but reach no listener. Messages already queued are not removed, so
        // they too arrive after this and go nowhere.
        mOnSetUserIDListener = null;
        mOnNotifyRegisterPageListener = null;
        mOnReceivedSchemaListener = null;
        mOnReceivedOpenBrwserListener = null;
        mOnReceivedPageStartedListener = null;
        mOnReceivedPageFinishedListener = null;
        mOnReceivedPageFailureListener = null;
        mOnPurchaseCompleteListener = null;
        mOnBasicAuthenticationListener = null;
        mOnOfflineRefreshListener = null;
        mOnOfflineClosedBinBViewerListener = null;
        mOnMemberTempCompleteListener = null;
        mOnMemberCompleteListener = null;
        mOnRenderProcessGoneListener = null;
        mOnAuthenticationErrDelListener = null;
        mOnCopyListener = null;
        mOnExceptionListener = null;
    }

    /**
     * ユーザ識別の設定時に発生するイベントのリスナを保存します
     */
    public interface OnSetUserIDListener {
        /**
         * ユーザ識別の設定への通知
         *
         * @param guestID ゲストID
         *
         */
        void OnSetUserID(String guestID);

        /**
         * ユーザ識別の設定への通知
         *
         * @param mailAddress メールアドレス
         * @param passWord    パスワード
         */
        void OnSetUserID(String mailAddress, String passWord);

        /**
         * ユーザの追加情報の設定への通知
         *
         * @param key   キー
         * @param value 値
         */
        void OnSetUserInfo(String key, String value);
    }

    /**
     * 会員ページを表示する旨を通知するリスナ
     */
    public interface OnNotifyRegisterPageListener {
        /**
         * 既会員ページを表示する旨を通知します
         */
        void OnNotifyRegisterPage();
    }

    /**
     * ブラウザView外からブラウザViewに渡されるスキームを通知するリスナです
     */
    public interface OnReceivedSchemaListener {
        /**
         * ブラウザView外から、ブラウザViewに渡されるスキームを通知します
         *
         * @param schema スキーム
         * 
         */
        void OnReceivedSchema(String schema);

        /**
         * ブラウザView外から、渡されたアドレスを読み込むように指示を受けました
         *
         * @param url アドレス
         */
        void OnReceivedUrl(String url);
    }

    /**
     * ブラウザViewを開くフラグが変更されたタイミングでのレシーバ
     */
    public interface OnReceivedOpenBrwserListener {
        /**
         * ブラウザViewを表示する旨の通知を受けとりました
         *
         * @param mUrl ブラウザを開くときに読み込むアドレス
         */
        void OnReceivedOpenBrwser(String mUrl);
    }

    /**
     * ブラウザViewでのページ受信開始を受けとります
     */
    public interface OnReceivedPageStartedListener {
        /**
         * ブラウザViewでのページの受信が開始されました
         *
         * @param mUrl   受信開始したページのアドレス
         * @param mTitle 受信開始したページのタイトル
         */
        void OnReceivedPageStarted(String mUrl, String mTitle);
    }

    /**
     * ブラウザViewでのページ受信完了を受けとります
     */
    public interface OnReceivedPageFinishedListener {
        /**
         * ブラウザViewでのファイルのダウンロードが完了したタイミングです
         *
         * @param mUrl   ダウンロードしたページのアドレス
         * @param mTitle ダウンロードしたページのタイトル
         */
        void OnReceivedPageFinished(String mUrl, String mTitle);
    }

    /**
     * ブラウザViewでのページ受信失敗を受けとります
     */
    public interface OnReceivedPageFailureListener {
        /**
         * ブラウザViewで、ファイルダウンロードに失敗しました
         *
         * 失敗理由はmmCodeに数値で、mmMsgに文字列で、それぞれ与えられます。
         * mmCodeおよびmmMsgの値は、Androidに依存します。
         *
         * @param mmCode  エラー番号
         * @param mmMsg   エラーメッセージ
         * @param mmUrl   ダウンロードに失敗したページのアドレス
         */
        void OnReceivedPageFailure(int mmCode, String mmMsg, String mmUrl);
    }

    /**
     * BasicAuthダイアログ表示要求を通知するリスナ
     */
    public interface OnBasicAuthenticationListener {
        /**
         * BasicAuth認証ダイアログの表示要求を通知します
         *
         * @param handler   認証ダイアログの表示要求
         * @param host      ホスト名
         * @param realm     レルム名
         */
        void OnBasicAuthEntry(HttpAuthHandler handler, String host, String realm);
    }

    /**
     * 購入完了を通知するリスナ
     */
    public interface OnPurchaseCompleteListener {
        /**
         * 購入完了を通知します
         *
         */
        void OnPurchaseComplete();
    }

    /**
     * SSMレンダリング終了を通知するリスナ
     */
    public interface OnRenderProcessGoneListener {
        /**
         * SSMレンダリング終了を通知します
         *
         */
        void OnRenderProcessGone();
    }

    /**
     * オフライン更新を通知するリスナ
     */
    public interface OnOfflineRefreshListener {
        /**
         * オフライン更新を通知します
         *
         */
        void OnOfflineRefresh();
    }

    /**
     * BinBViewer終了を通知するリスナ
     */
    public interface OnOfflineClosedBinBViewerListener {
        /**
         * BinBViewer終了を通知します
         *
         */
        void OnOfflineClosedBinBViewer();
    }

    /**
     * 仮会員登録完了を通知するリスナ
     */
    public interface OnMemberTempCompleteListener {
        /**
         * 仮会員登録完了を通知します
         *
         */
        void OnMemberTempComplete();
    }

    /**
     * 本会員登録完了を通知するリスナ
     */
    public interface OnMemberCompleteListener {
        /**
         * 本会員登録完了を通知します
         *
         */
        void OnMemberRegisterComplete();
    }

    /**
     * 認証エラーを通知するリスナ
     */
    public interface OnAuthenticationErrDelListener {
        /**
         * 認証エラーを通知します
         *
         */
        void OnAuthenticationErrDel();
    }

    /**
     * コピー画面表示要求を通知するリスナ
     */
    public interface OnCopyListener {
        /**
         * コピー画面表示要求を通知します
         *
         */
        void OnCopyListener();
    }

    /**
     * 例外発生を通知するリスナ
     */
    public interface OnExceptionListener {
        /**
         * 例外発生を通知します
         *
         * @param stackTrace スタックトレース
         *
         */
        void OnException(String stackTrace);
    }


    /**
     * One slot per listener interface, each null until its setter runs. A slot holds at most one
     * listener, and protected access lets subclasses read or replace slots without the setters.
     * This slot answers three codes: WEB_IF_SETUID, WEB_IF_SETUID_MESSAGE and WEB_IF_SETUID_KEY.
     */
    protected OnSetUserIDListener     mOnSetUserIDListener = null;
    protected OnNotifyRegisterPageListener    mOnNotifyRegisterPageListener = null;
    /**
     * Answers both WEB_IF_READBOOK and WEB_IF_URL.
     */
    protected OnReceivedSchemaListener   mOnReceivedSchemaListener = null;
    protected OnReceivedOpenBrwserListener    mOnReceivedOpenBrwserListener = null;
    protected OnReceivedPageStartedListener   mOnReceivedPageStartedListener = null;
    protected OnReceivedPageFinishedListener  mOnReceivedPageFinishedListener = null;
    protected OnReceivedPageFailureListener   mOnReceivedPageFailureListener = null;
    protected OnPurchaseCompleteListener mOnPurchaseCompleteListener = null;
    protected OnBasicAuthenticationListener mOnBasicAuthenticationListener = null;
    /**
     * Receives WEB_IF_RENDERING_FINISHED messages.
     */
    protected OnRenderProcessGoneListener mOnRenderProcessGoneListener = null;
    protected OnOfflineRefreshListener mOnOfflineRefreshListener = null;
    protected OnOfflineClosedBinBViewerListener mOnOfflineClosedBinBViewerListener = null;
    protected OnMemberTempCompleteListener mOnMemberTempCompleteListener = null;
    protected OnMemberCompleteListener mOnMemberCompleteListener = null;
    protected OnAuthenticationErrDelListener mOnAuthenticationErrDelListener = null;
    protected OnCopyListener mOnCopyListener = null;
    protected OnExceptionListener mOnExceptionListener = null;

    /**
     * ユーザ識別の設定時イベントのリスナを設定します
     *
     * @param listener ユーザ識別の設定時に発生するイベントのリスナ
     */
    public void setOnSetUserIDListener(OnSetUserIDListener listener) {
        // Replaces any earlier listener rather than adding to it; passing null turns the event
        // off. Because handleMessage reads the field when a message is handled, not when it is
        // sent, a listener set before a queued message is processed still receives that message.
        mOnSetUserIDListener = listener;
    }

    /**
     * 既会員ページを表示する旨の通知のリスナを設定します
     *
     * @param listener 既会員ページを表示する旨を通知するリスナ
     */
    public void setOnNotifyRegisterPageListener(OnNotifyRegisterPageListener listener) {
        mOnNotifyRegisterPageListener = listener;
    }

    /**
     * ブラウザView外からブラウザViewに渡されたスキームを通知するリスナです
     *
     * @param listener スキームを通知するリスナ
     */
    public void setOnReceivedSchemaListener(OnReceivedSchemaListener listener) {
        mOnReceivedSchemaListener = listener;
    }

    /**
     * ブラウザViewが開く旨のリスナを設定します
     *
     * @param listener ブラウザViewを表示する旨を通知するリスナ
     */
    public void setOnReceivedOpenBrwserListener(OnReceivedOpenBrwserListener listener) {
        mOnReceivedOpenBrwserListener = listener;
    }

    /**
     * ブラウザViewにてデータ受信が開始された旨のリスナを設定します
     *
     * @param listener ブラウザViewでのデータ受信開始を通知するリスナ
     */
    public void setOnReceivedPageStartedListener(OnReceivedPageStartedListener listener) {
        mOnReceivedPageStartedListener = listener;
    }

    /**
     * ブラウザViewにてデータ受信が完了した旨のリスナを設定しています
     *
     * @param listener ブラウザViewでのデータ受信完了を通知するリスナ
     */
    public void setOnReceivedPageFinishedListener(OnReceivedPageFinishedListener listener) {
        mOnReceivedPageFinishedListener = listener;
    }

    /**
     * ブラウザViewにてデータ受信が失敗した旨のリスナを設定します
     * 
     * @param listener ブラウザViewでのデータ受信失敗を通知するリスナ
     */
    public void setOnReceivedPageFailureListener(OnReceivedPageFailureListener listener) {
        mOnReceivedPageFailureListener = listener;
    }

    /**
     * 購入完了宣言を受けとるリスナを設定します
     *
     * @param listener 購入完了の通知リスナ
     */
    public void setOnPurchaseCompleteListener(OnPurchaseCompleteListener listener) {
        mOnPurchaseCompleteListener = listener;
    }

    /**
     * BasicAuthダイアログ表示要求を受けとるリスナを設定します
     *
     * @param listener BasicAuth認証要求を通知するリスナ
     */
    public void setOnBasicAuthenticationListener(OnBasicAuthenticationListener listener) {
        // The listener set here gets the HttpAuthHandler of every WEB_IF_BASICAUTH_ENTRY message
        // handled while it is in place.
        mOnBasicAuthenticationListener = listener;
    }

    /**
     * SSMレンダリング終了通知を受けとるリスナを設定します
     *
     * @param listener SSMレンダリング終了の通知リスナ
     */
    public void setOnRenderProcessGoneListener(OnRenderProcessGoneListener listener) {
        // The listener set here is told about WEB_IF_RENDERING_FINISHED messages.
        mOnRenderProcessGoneListener = listener;
    }

    /**
     * オフライン更新通知を受けとるリスナを設定します
     *
     * @param listener オフライン更新の通知リスナ
     */
    public void setOnOfflineRefreshListener(OnOfflineRefreshListener listener) {
        mOnOfflineRefreshListener = listener;
    }

    /**
     * BinBViewer終了通知を受けとるリスナを設定します
     *
     * @param listener BinBViewer終了の通知リスナ
     */
    public void setOnOfflineClosedBinBViewerListener(OnOfflineClosedBinBViewerListener listener) {
        mOnOfflineClosedBinBViewerListener = listener;
    }

    /**
     * 仮会員登録完了通知を受けとるリスナを設定します
     *
     * @param listener 仮会員登録完了の通知リスナ
     */
    public void setOnMemberTempCompleteListener(OnMemberTempCompleteListener listener) {
        mOnMemberTempCompleteListener = listener;
    }

    /**
     * 本会員登録完了通知を受けとるリスナを設定します
     *
     * @param listener 本会員登録完了の通知リスナ
     */
    public void setOnMemberCompleteListener(OnMemberCompleteListener listener) {
        mOnMemberCompleteListener = listener;
    }

    /**
     * 認証エラー通知を受けとるリスナを設定します
     *
     * @param listener 認証エラーの通知リスナ
     */
    public void setOnAuthenticationErrDelListener(OnAuthenticationErrDelListener listener) {
        mOnAuthenticationErrDelListener = listener;
    }

    /**
     * コピー画面表示要求通知を受けとるリスナを設定します
     *
     * @param listener コピー画面表示要求の通知リスナ
     */
    public void setOnCopyListener(OnCopyListener listener) {
        mOnCopyListener = listener;
    }

    /**
     * 例外発生通知を受けとるリスナを設定します
     *
     * @param listener 例外発生の通知リスナ
     */
    public void setOnExceptionListener(OnExceptionListener listener) {
        // Like the other setters, this only stores the reference, which initListener clears along
        // with the rest.
        mOnExceptionListener = listener;
    }

}
