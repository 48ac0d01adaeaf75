/*
 * Downloads font zip archives over HTTPS and unpacks them into the environment font directory, as
 * a bound Android service. A client binds with the interface class name as the action, registers
 * callbacks and calls startDownload with a list of FontModel. start() then runs one FontDownloader
 * thread per font, each tracked in the static sDownloaders list. Each thread streams into a .part
 * file, renames it, extracts it and posts messages to mDownloadCallbackHandler. handleMessageImpl
 * then counts finished downloads, moves mState between init, downloading and failed, and
 * broadcasts information, progress, failed and completed events to the registered callbacks.
 */
package jp.telbevo.reader.service.font;

import app.storage.CommonEnvironment;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.error.ApiException;
import app.error.ApiException2;
import app.error.ResponseException;
import app.error.ServerException;


import app.display.Logger2;
import app.display.ServerConfig;
import common.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.util.web.WebViewSettings;

/**
 * サーバーからフォントデータzipファイルをダウンロードするサービスクラス.
 * フォントファイルは、FontModelのコレクションとして渡されます。
 */
public class FontDownloaderService extends Service {
    /** 初期状態. */
    private static final int STATE_INIT = 1;

    /** ダウンロード中. */
    private static final int STATE_DOWNLOADING = 2;

    /** エラー発生. */
    private static final int STATE_FAILED = 3;

    /** メッセージ： ダウンロード完了. */
    private static final int MESSAGE_COMPLETED = 1;

    /** メッセージ： キャンセル・中断. */
    private static final int MESSAGE_CANCEL = 2;

    /** メッセージ： エラー発生. */
    private static final int MESSAGE_ERROR = 3;

    /** ファイル転送タイムアウト. */
    private static final int TIME_OUT_DELAY_SO = 60 * 1000;

    /** 接続タイムアウト. */
    private static final int TIME_OUT_DELAY_CONNECTION = 3 * 1000;

    /**
     * Shared by all instances and downloader threads. It supplies the URL parts, temp file prefix
     * and suffix, buffer size, auth switch and credentials, and the custom header name that
     * FontDownloader reads. getBundle throws MissingResourceException when the class loads if the
     * bundle cannot be found.
     */
    private static ResourceBundle resources =
            ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /**
     * downloaderを管理するARRAY.
     */
    private static ArrayList<FontDownloader> sDownloaders = new ArrayList<>();

    /** サーバーからのエラーレスポンスの大きさ. */
    private static int SERVER_ERR_RESPONS_SIZE = 2;

    /**
     * 状態を通知するコールバック一覧.
     */
    private final RemoteCallbackList<IFontDownloaderCallback> callbacks;

    /**
     * ダウンロード状態.
     */
    private int mState;

    /**
     * ダウンロード予約.
     */
    private boolean mIsStartReserve;

    /**
     * サービスが管理しているFont Model.
     */
    private List<FontModel> mFonts;

    /**
     * ダウンロードの完了カウント.
     */
    private int mCompleteNum;

    /**
     * IFontDownloaderService.
     */
    private IFontDownloaderService.Stub fontDownloaderServiceIf =
            new IFontDownloaderService.Stub() {

                /**
                 * 呼び出し元にダウンロード結果を報告するためのコールバッククラスを登録する.
                 * @param pCallback コールバック
                 */
                @Override
                public void registerCallback(final IFontDownloaderCallback pCallback) {
                    // A null callback is ignored. RemoteCallbackList also drops a registered
                    // callback on its own when the callback's process dies.
                    if (null != callbacks && null != pCallback) {
                        callbacks.register(pCallback);
                    }
                }

                /**
                 * 呼び出し元からダウンロード結果を報告するためのコールバッククラスを解除する.
                 * @param pCallback コールバック
                 */
                @Override
                public void unregisterCallback(final IFontDownloaderCallback pCallback) {
                    if (null != callbacks && null != pCallback) {
                        callbacks.unregister(pCallback);
                    }
                }

                /**
                 * フォントのダウンロード開始.
                 * @param pFonts フォントデータ一覧
                 */
                @Override
                public void startDownload(final List<FontModel> pFonts) {
                    // ダウンロード対象のフォント一覧を設定する
                    setFonts(FontDownloaderService.this, pFonts);

                    // 初期状態であれば、即座にダウンロードを開始する
                    if (mState == STATE_INIT) {
                        // In STATE_INIT no batch is active, so start() runs at once on this binder
                        // thread. In STATE_DOWNLOADING or STATE_FAILED the request is only
                        // flagged, and handleMessageImpl starts it after the last running
                        // downloader posts MESSAGE_COMPLETED. Either way setFonts has already
                        // replaced mFonts, so the reserved run uses this new list.
                        startPendingDownloads(FontDownloaderService.this);
                    } else {
                        // ダウンロード開始予約
                        setStartReserve(FontDownloaderService.this, true);
                    }
                }

                /**
                 * ダウンロードキャンセル.
                 */
                @Override
                public void cancelDownload() {
                    // ダウンロード開始予約を解除
                    setStartReserve(FontDownloaderService.this, false);

                    // サービスが管理しているダウンローダーをキャンセルする
                    ArrayList<FontDownloader> downloaders = getDownloaders();
                    // Each downloader only gets its flag set, and its thread checks the flag
                    // between reads, so a blocked read can take up to the 60 s read timeout to
                    // stop. Because the flag is set first, the thread's own later sendErrorMessage
                    // calls return early. The MESSAGE_CANCEL posted here, with arg1 1, reports the
                    // failure, and the thread still posts MESSAGE_COMPLETED when it ends.
                    for (FontDownloader downloader : downloaders) {
                        // キャンセルメッセージを送信する
                        downloader.cancel();
                        Message message = getDownloadCallbackHandler(FontDownloaderService.this)
                                .obtainMessage(MESSAGE_CANCEL, 1, 0, FontDownloader.getFont(downloader));
                        getDownloadCallbackHandler(FontDownloaderService.this).sendMessage(message);
                    }
                }
            };

    /**
     * ダウンロードの進捗、エラーなどの各種状態をを受け取るためのハンドラ.
     */
    private Handler mDownloadCallbackHandler;

    /**
     * ダウンローダークラス.
     */
    public class FontDownloader implements Runnable {

        /** ダウンロード対象のフォント. */
        private FontModel mFont;

        /** ダウンロードキャンセルフラグ. */
        private boolean mIsDownloadCancel;

        /**
         * コンストラクタ.
         * @param pFont フォント
         * @param pReserved 使用しない
         */
        public FontDownloader(final FontModel pFont, final int pReserved) {
            this(pFont);
        }

        /**
         * コンストラクタ.
         * @param pFont フォント
         */
        private FontDownloader(final FontModel pFont) {
            // The flag is set by cancel() and by sendErrorMessage. Once set, it stops the read
            // loop, suppresses further error messages and makes run's finally block clear the
            // environment fonts.
            mIsDownloadCancel = false;
            mFont = pFont;
        }

        /**
         * 自身のリクエストするフォントモデルを返す.
         * @param pDownloader 自身
         * @return フォントモデル
         */
        public static FontModel getFont(final FontDownloader pDownloader) {
            return pDownloader.mFont;
        }

        /**
         * 自身のリクエストするURLを返す.
         * @param pFont フォントモデル
         * @return URL
         */
        private String createRequestURL(final FontModel pFont) {
            // Appends the font file name and .zip to the base URL. If getFontBaseURL returned an
            // empty string, the result is just name.zip; new URL in run then throws
            // MalformedURLException, an IOException, which is reported as reason 13.
            StringBuilder sb = new StringBuilder(getFontBaseURL());
            sb.append(pFont.getFilename());
            sb.append(".zip");
            return sb.toString();
        }

        /**
         * ベースURLを生成し、返す.
         * @return URL
         */
        private String getFontBaseURL() {
            String out = "";
            String protocol = getResourceBundle().getString("protocolHttps").trim();
            String host = ServerConfig.getInstance().getHost().trim();
            String path = File.separator +
                    getResourceBundle().getString("fontResURL").trim();

            try {
                URL url = new URL(protocol, host, -1, path);
                out = url.toString();
            } catch (MalformedURLException e) {
                Logger2.error(e);
                out = "";
            }

            Logger2.debug();
            return (out != null) ? out : "";
        }

        /**
         * 自身が保持したダウンロードファイル名を生成する.
         * @param pFileName ダウンロードファイル名
         * @return パス
         */
        private String createDownloadFileName(final String pFileName) {
            // The same font file name always maps to the same absolute path, so run and its
            // finally block can recompute it instead of passing it around. The mkdirs result is
            // ignored: an existing directory is fine, and a directory that could not be made shows
            // up later when FileOutputStream opens the .part file.
            File downloadDir = BookFileHelper.getInternalDownloadsDir(FontDownloaderService.this);
            String prefix = getResourceBundle().getString("tmpfilePrefix").trim();
            String suffix = getResourceBundle().getString("tmpfileSuffix").trim();

            // ダウンロードディレクトリの生成
            downloadDir.mkdirs();

            return new File(downloadDir, prefix + pFileName + suffix).getAbsolutePath();
        }

        /**
         * 自身が管理するダウンロードタスクをキャンセルする.
         */
        public void cancel() {
            mIsDownloadCancel = true;
        }

        /**
         * ダウンロードを開始する.
         */
        @Override
        public void run() {
            // The stream and connection references start null so that the finally block closes
            // only what was actually opened. sumSize and downloadSize get their real values only
            // after a 200 response.
            URL requestURL = null;
            HttpsURLConnection httpConn = null;
            long sumSize = -1;
            long downloadSize = 0;
            BufferedInputStream inputStream = null;
            FileOutputStream outStream = null;
            byte[] buffer;

            int bufferSize = 0;
            String tmpfile = null;
            String partfileName;
            String fileName = null;

            try {
                final String ua = WebViewSettings.getUserAgent();
                // fileName is the final zip path. The .part name keeps an unfinished download away
                // from that path until the byte count has been checked.
                fileName = createDownloadFileName(this.mFont.getFilename());

                // 途中ファイル名
                partfileName = fileName + ".part";
                requestURL = new URL(createRequestURL(this.mFont));

                httpConn = ApiHttpClient.openConnection(requestURL);

                // Both timeouts must be set before connect(): 3 s to open the connection and 60 s
                // for each read. An expired timeout surfaces as an InterruptedIOException subclass
                // and is reported as reason 14.
                httpConn.setConnectTimeout(TIME_OUT_DELAY_CONNECTION);
                httpConn.setReadTimeout(TIME_OUT_DELAY_SO);

                // filecopyBufSize must parse as a positive int. A non-numeric value throws
                // NumberFormatException, which only the generic catch handles, so it is reported
                // as reason 4.
                bufferSize = Integer.parseInt(
                                              getResourceBundle().getString("filecopyBufSize").trim());
                buffer = new byte[bufferSize];

                // Opening without append truncates any .part left by an earlier run. The file is
                // created before the request is sent, so even a failed connection leaves one
                // behind; the finally block deletes it.
                outStream = new FileOutputStream(partfileName);

                if (Boolean.parseBoolean(
                            getResourceBundle().getString("fontAuthUse").trim())) {

                    // Authenticator.setDefault is process-wide, so every URL connection in the app
                    // that meets an auth challenge gets these credentials. They are read from the
                    // bundle at each challenge. Boolean.parseBoolean treats any value other than
                    // true, in any letter case, as off.
                    Authenticator.setDefault(new Authenticator() {
                            @Override
                            public PasswordAuthentication getPasswordAuthentication() {
                                String user = getResourceBundle().getString(
                                        "fontAuthUser").trim();
                                String pass = getResourceBundle().getString(
                                        "fontAuthPass").trim();

                                return new PasswordAuthentication(user, pass.toCharArray());
                            }
                        });
                }

                httpConn.setRequestProperty("User-Agent", ua);
                // The header name comes from the BLbrowserUA bundle key. Its value is the external
                // root path followed by a semicolon, or empty when that path is null.
                if (null != CommonEnvironment.externalRootPath) {
                    tmpfile = CommonEnvironment.externalRootPath + ";";
                    httpConn.setRequestProperty(
                            getResourceBundle().getString("BLbrowserUA").trim(), tmpfile);
                } else {
                    httpConn.setRequestProperty(
                            getResourceBundle().getString("BLbrowserUA").trim(), "");
                }
                // Identity encoding asks the server not to compress the body, so the bytes counted
                // in the read loop can be compared with Content-Length.
                httpConn.setRequestProperty("Accept-Encoding", "identity");
                httpConn.setRequestMethod("GET");
                httpConn.setDoInput(true);

                httpConn.connect();

                Logger2.info();
                // Any status other than 200 becomes ApiException2, which the catch below turns
                // into reason 15.
                int responseCode = httpConn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new ApiException2("HTTP response: " +
                                           httpConn.getResponseMessage());

                } else {

                    // ファイルのサイズ取得
                    sumSize = (0 > httpConn.getContentLength()) ?
                            getServerErrorResponseSize() : httpConn.getContentLength();
                    downloadSize = 0;

                    // getContentLength returns -1 when the length is unknown, and sumSize is then
                    // set to 2. Any sumSize of 2 is treated as a server error code, whether it
                    // came from an unknown length or a real 2-byte body. Example: Content-Length
                    // 2048 gives sumSize 2048 and the normal read loop, while no Content-Length
                    // gives 2 and this error branch.
                    if (getServerErrorResponseSize() != sumSize) {
                        inputStream = new BufferedInputStream(
                                            httpConn.getInputStream());
                    } else {
                        // サーバーからのエラーレスポンスが返っている場合はエラー終了
                        inputStream = new BufferedInputStream(
                                            httpConn.getInputStream());
                        byte[] errMsg = new byte[SERVER_ERR_RESPONS_SIZE];
                        inputStream.read(errMsg, 0, getServerErrorResponseSize());

                        int errcode = 0;
                        // Up to 2 bytes are read, but only the first one decides the reason: 0x31,
                        // 0x32 and 0x33 map to 5, 6 and 7, and any other value maps to 4. An empty
                        // read leaves the byte at 0, which also maps to 4.
                        if (0x31 == errMsg[0]) {
                            errcode = 5;
                        } else if (0x32 == errMsg[0]) {
                            errcode = 6;
                        } else if (0x33 == errMsg[0]) {
                            errcode = 7;
                        } else {
                            errcode = 4;
                        }
                        // sendErrorMessage sets the cancel flag, so the finally block then clears
                        // the environment fonts and still posts MESSAGE_COMPLETED.
                        sendErrorMessage(errcode, this.mFont);

                        String.valueOf(errcode);
                        Logger2.info();
                        return;
                    }


                    // ダウンロードのループ
                    while (false == mIsDownloadCancel) {
                        // read returns -1 at the end of the stream. Each chunk is written and
                        // flushed at once, so the .part file always holds every byte received so
                        // far.
                        int readCnt = inputStream.read(buffer, 0, bufferSize);
                        if (-1 >= readCnt) {
                            break;
                        }

                        // ダウンロードサイズ加算
                        downloadSize += (long) readCnt;

                        // ファイルの出力
                        outStream.write(buffer, 0, readCnt);
                        outStream.flush();

                        Thread.yield();
                    }

                    // キャンセルかどうかに応じて処理を分岐
                    if (mIsDownloadCancel) {
                        // 処理中ファイル削除
                        new File(partfileName).delete();
                        // This call returns early, because the flag is already set. For a cancel,
                        // the failure was reported by cancelDownload.
                        sendErrorMessage(1, this.mFont);

                        return;

                    } else if (sumSize > downloadSize) {

                        // ファイルサイズが一致しない場合はエラー。
                        Logger2.warn();
                        Logger2.warn();
                        // Reached when fewer bytes arrived than Content-Length announced, for
                        // example 1500 of 2048, and reported as reason 4. Receiving more bytes
                        // than announced is not treated as an error.
                        sendErrorMessage(4, this.mFont);

                        return;
                    } else {
                        // 正常にダウンロードできた場合は、rename
                        if (!new File(partfileName).renameTo(new File(fileName))) {
                            // A failed rename is only logged. Extraction still runs on the final
                            // path.
                            Logger2.warn();
                        }
                        fileName = createDownloadFileName(this.mFont.getFilename());
                    }

                    // Unpacks the zip into the environment font directory. Anything it throws
                    // falls into the catch blocks below, and the finally block deletes the zip
                    // after this returns.
                    ZipExtractor.extract(
                            CommonEnvironment.getEnvironmentModel().getFontDir()
                                    .getAbsolutePath(),
                            fileName);
                }

            } catch (InterruptedIOException e) {
                Logger2.warn();
                // InterruptedIOException is caught before IOException because it is a subclass.
                // Timeouts therefore report 14, while other I/O failures, including a malformed
                // URL, report 13.
                sendErrorMessage(14, this.mFont);

            } catch (IOException e) {
                Logger2.warn();
                sendErrorMessage(13, this.mFont);

            } catch (ApiException2 e) {
                Logger2.warn();
                // Non-200 responses and the three other API exception types all report the same
                // reason, 15.
                sendErrorMessage(15, this.mFont);

            } catch (ServerException e) {
                Logger2.warn();
                sendErrorMessage(15, this.mFont);

            } catch (ApiException e) {
                Logger2.warn();
                sendErrorMessage(15, this.mFont);

            } catch (ResponseException e) {
                Logger2.warn();
                sendErrorMessage(15, this.mFont);

            } catch (Exception e) {
                Logger2.error(e);
                sendErrorMessage(4, this.mFont);
            } finally {
                // ストリームとコネクションを閉じる
                if (null != httpConn) {
                    // Close failures on the streams are logged and do not stop the rest of the
                    // cleanup.
                    httpConn.disconnect();
                }
                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (Exception e2) {
                        Logger2.error(e2);
                    }
                }
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        Logger2.error(e2);
                    }
                }
                // 一時ファイルが破損しているかも知れないので、一時ファイルを消しておく
                String path = createDownloadFileName(this.mFont.getFilename());
                // The final zip and the .part file are both deleted on every exit, success
                // included, so the download directory keeps no copy once extraction is done.
                String mpath = fileName + ".part";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                file = new File(mpath);
                if (file.exists()) {
                    file.delete();
                }

                // キャンセルされた場合は途中ファイルを削除する
                if (mIsDownloadCancel) {
                    // The flag is true after a cancel and also after any reported error, because
                    // sendErrorMessage sets it. Both cases therefore reach clearEnvironmentUfont.
                    String partPath =
                            createDownloadFileName(this.mFont.getFilename())
                                                + ".part";
                    File partFile = new File(partPath);
                    if (partFile.exists()) {
                        partFile.delete();
                    }
                    // ダウンロード済みのフォントも削除する
                    BookFileHelper.getInstance(FontDownloaderService.this).clearEnvironmentUfont();
                }
                // MESSAGE_COMPLETED is posted on every exit from run (success, error or cancel),
                // so the finished-download count in handleMessageImpl can reach the batch size.
                sendMessage(
                        FontDownloaderService.MESSAGE_COMPLETED,
                        this.mFont);
            }
        }

        /**
         * エラーメッセージをHandlerに送信する.
         * @param pResult エラーの理由
         * @param pMessage 保持したいオブジェクト
         */
        private void sendErrorMessage(final int pResult, final Object pMessage) {
            // Reports at most one error per downloader. The first call posts MESSAGE_ERROR with
            // the reason in arg1 and the font in obj, then sets the flag, so later calls, and any
            // call made after a cancel, return here.
            if (mIsDownloadCancel) {
                return;
            }

            // 結果メッセージの作成、送信
            Message message = getDownloadCallbackHandler(FontDownloaderService.this).obtainMessage(
                                        FontDownloaderService.MESSAGE_ERROR,
                                        pResult,
                                        0,
                                        pMessage);
            getDownloadCallbackHandler(FontDownloaderService.this).sendMessage(message);
            mIsDownloadCancel = true;
        }

        /**
         * メッセージをHandlerに送信する.
         * @param pResult ダウンロードの結果
         * @param pMessage 保持したいオブジェクト
         */
        private void sendMessage(final int pResult, final Object pMessage) {
            // 結果メッセージの作成、送信
            Message message = getDownloadCallbackHandler(FontDownloaderService.this)
                    .obtainMessage(pResult, pMessage);
            // obtainMessage(what, obj) leaves arg1 at 0. handleMessageImpl reads only what and obj
            // for MESSAGE_COMPLETED.
            getDownloadCallbackHandler(FontDownloaderService.this).sendMessage(message);
        }
    }

    /**
     * コンストラクタ.
     */
    public FontDownloaderService() {
        // The handler stays null until onCreate. Android runs onCreate before onBind, so no client
        // can start a downloader before the handler exists.
        this.callbacks = new RemoteCallbackList<IFontDownloaderCallback>();
        this.mState = STATE_INIT;
        this.mIsStartReserve = false;
        this.mFonts = null;
        this.mCompleteNum = 0;
        this.mDownloadCallbackHandler = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread. handleMessageImpl therefore runs messages one at a time there, in the order each
        // thread posted them.
        mDownloadCallbackHandler = new Handler() {
            @Override
            public void handleMessage(final Message pMessage) {
                dispatchHandlerMessage(FontDownloaderService.this, pMessage);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(final Intent pIntent, final int pStartId) {
        super.onStart(pIntent, pStartId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(final Intent pIntent) {
        return super.onUnbind(pIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRebind(final Intent intent) {
        super.onRebind(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent pIntent) {
        // Binding with any other action returns null, so the client gets no interface.
        if (IFontDownloaderService.class.getName().equals(pIntent.getAction())) {
            return this.fontDownloaderServiceIf;
        }
        return null;
    }

    /**
     * サービスで管理するフォント一覧を保存.
     * @param pService FontDownloaderService
     * @param pFonts フォントデータ
     */
    public static void setFonts(final FontDownloaderService pService, final List pFonts) {
        // The list is stored by reference and is iterated later by start(). Changes the caller
        // makes to it afterwards are seen by the next start.
        pService.mFonts = pFonts;
    }

    /**
     * ダウンロード開始予約を保持.
     * @param pService FontDownloaderService
     * @param pFlag ダウンロード開始フラグ
     */
    public static void setStartReserve(final FontDownloaderService pService,
            final boolean pFlag) {
        pService.mIsStartReserve = pFlag;
    }

    /**
     * HandlerMessage受信.
     * @param pService FontDownloaderService
     * @param pMessage メッセージ
     */
    public static void dispatchHandlerMessage(final FontDownloaderService pService,
            final Message pMessage) {
        pService.handleMessageImpl(pMessage);
    }

    /**
     * ダウンロード開始.
     * @param pService FontDownloaderService
     */
    public static void startPendingDownloads(final FontDownloaderService pService) {
        // ダウンロード開始
        pService.start();
    }

    /**
     * Handlerにてダウンロード状態を受け取り、Callback先へ処理転送.
     * @param pMessage Message
     */
    private void handleMessageImpl(final Message pMessage) {
        // A RemoteException from any callback abandons the rest of the case and runs init, which
        // resets the counters and the downloader list but does not stop running threads.
        try {
            switch (pMessage.what) {
            case MESSAGE_COMPLETED:
                // 完了ダウンロード数をカウントアップ
                mCompleteNum++;

                // Progress 1 is reported per finished font only while downloading. After a
                // failure, mState is STATE_FAILED and later completions send no progress.
                if (mState == STATE_DOWNLOADING) {
                    // 進捗状況変更のコールバック
                    callInProgressCallback((FontModel) pMessage.obj, 1L);
                }

                // 残りダウンロードがあるか確認
                if (mCompleteNum >= getDownloaders().size()) {
                    // なければ状態を初期化
                    init();

                    // ダウンロード開始予約があれば、次のダウンロードを開始
                    if (mIsStartReserve == false) {
                        // ダウンロード完了を報告
                        callCompletedCallback();
                    } else {
                        // Example: three fonts started; the third MESSAGE_COMPLETED raises
                        // mCompleteNum to 3, equal to the list size, so init resets the state.
                        // With a reservation, the new list starts at once and no completed event
                        // is sent for the batch that just ended.
                        start();
                    }
                }
                break;

            case MESSAGE_CANCEL:
            case MESSAGE_ERROR:
                // MESSAGE_ERROR from a thread arrives before that thread's MESSAGE_COMPLETED,
                // because it is posted first from the same thread. Failed and completed are
                // broadcast now and mState becomes STATE_FAILED. When the last downloader's
                // MESSAGE_COMPLETED arrives later, init runs and, with no reservation, completed
                // is broadcast again.
                callFailed((FontModel) pMessage.obj, pMessage.arg1);
                // ダウンロード完了を報告
                callCompletedCallback();
                mState = STATE_FAILED;
                break;

            default:
                break;
            }
        } catch (RemoteException e) {
            // ダウンロード状態を初期化
            init();
        }
    }

    /**
     * フォントデータ送信開始のコールバック.
     * @param pFailedFont 対象のフォントデータ
     */
    private void callBeginCallback(final FontModel pFailedFont) throws RemoteException {
        // beginBroadcast snapshots the registered callbacks and returns their count, and
        // finishBroadcast must follow on every path, hence the finally. The lock keeps broadcasts
        // from overlapping, because RemoteCallbackList allows only one broadcast at a time.
        synchronized (this.callbacks) {
            try {
                int size = this.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    this.callbacks.getBroadcastItem(i).started(pFailedFont);
                }
            } finally {
                this.callbacks.finishBroadcast();
            }
        }
    }

    /**
     * 進捗状況変更のコールバック.
     * @param pFailedFont 対象のフォントデータ
     * @param pProgress 進捗
     */
    private void callInProgressCallback(final FontModel pFailedFont, final long pProgress)
            throws RemoteException {
        synchronized (this.callbacks) {
            try {
                int size = this.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    // pProgress is passed through unchanged; handleMessageImpl always passes 1.
                    this.callbacks.getBroadcastItem(i).inProgress(pFailedFont, pProgress);
                }
            } finally {
                this.callbacks.finishBroadcast();
            }
        }
    }

    /**
     * 失敗したフォントを設定しコールバック.
     * @param pFont 失敗したフォントデータ
     * @param pReason 失敗の理由
     */
    private void callFailed(final FontModel pFont, final int pReason) throws RemoteException {
        // The int reason from Message.arg1 is wrapped in a FailureReason so that it can be passed
        // to the failed callback.
        FailureReason failureReason = new FailureReason();
        failureReason.setReason(pReason);

        callFailedCallback(pFont, failureReason);
    }

    /**
     * 失敗した場合アプリケーションのコールバック.
     * @param pFailedFont 失敗したフォントデータ
     * @param pReason 失敗の理由
     */
    private void callFailedCallback(final FontModel pFailedFont,
            final FailureReason pReason) throws RemoteException {
        synchronized (this.callbacks) {
            try {
                int size = this.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    this.callbacks.getBroadcastItem(i).failed(pFailedFont, pReason);
                }
            } finally {
                this.callbacks.finishBroadcast();
            }
        }
    }

    /**
     * 正常終了した場合のコールバック.
     */
    private void callCompletedCallback() throws RemoteException {
        synchronized (this.callbacks) {
            try {
                int size = this.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    this.callbacks.getBroadcastItem(i).completed();
                }
            } finally {
                this.callbacks.finishBroadcast();
            }
        }
    }

    /**
     * フォント送信情報のコールバック.
     */
    private void callInformationCallback() throws RemoteException {
        synchronized (this.callbacks) {
            try {
                int size = this.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    // Sends the whole current mFonts list, as last set by setFonts.
                    this.callbacks.getBroadcastItem(i).information(this.mFonts);
                }
            } finally {
                this.callbacks.finishBroadcast();
            }
        }
    }

    /**
     * ダウンロード状態を初期化.
     */
    private void init() {
        // Does not stop running threads or clear mIsStartReserve. The next start() counts
        // completions from zero against a fresh downloader list.
        this.mState = STATE_INIT;
        this.mCompleteNum = 0;
        getDownloaders().clear();
    }

    /**
     * ダウンロード開始.
     */
    private void start() {
        this.mIsStartReserve = false;
        // mFonts must be set first. An empty list starts no thread, leaves mState unchanged and
        // sends no information callback.
        for (FontModel font : this.mFonts) {
            FontDownloader downloader = new FontDownloader(font, 0);
            getDownloaders().add(downloader);

            // Each downloader is added to the list before its thread starts, so the completion
            // check in handleMessageImpl compares against the whole batch.
            new Thread(downloader).start();

            this.mState = STATE_DOWNLOADING;
        }
        try {
            if (this.mState == STATE_DOWNLOADING) {
                callInformationCallback();
            }
        } catch (RemoteException e) {
            // 通知に失敗しても何もしない
        }
    }

    /**
     * ダウンロードResourceBundleを返す.
     * @return ダウンロードResourceBundle
     */
    public static ResourceBundle getResourceBundle() {
        return resources;
    }

    /**
     * ダウンロード状態.
     * @return State
     */
    public static int getState(final FontDownloaderService pService) {
        return pService.mState;
    }

    /**
     * 自身が状態を通知すべきCallbackCollectionの返却.
     * @return コレクション
     */
    public static RemoteCallbackList getCallbacks(
            final FontDownloaderService pService) {
        return pService.callbacks;
    }

    /**
     * 自身のダウンロード状態を受け取るHandlerの返却.
     * @return Handler
     */
    public static Handler getDownloadCallbackHandler(
            final FontDownloaderService pService) {
        return pService.mDownloadCallbackHandler;
    }

    /**
     * サーバーからのエラーレスポンスの大きさの返却.
     * @return SERVER_ERR_RESPONS_SIZE
     */
    public static int getServerErrorResponseSize() {
        // Returns 2, the content length that run treats as a server error code.
        return SERVER_ERR_RESPONS_SIZE;
    }

    /**
     * 自身のダウンロードタスクの返却.
     * @return ダウンロードタスク
     */
    public static ArrayList getDownloaders() {
        // The list is static, so it is shared by every service instance. cancelDownload walks it
        // on binder threads, start() adds to it and init clears it.
        return sDownloaders;
    }
}
