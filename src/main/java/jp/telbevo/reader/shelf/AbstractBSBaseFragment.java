/*
 * Base for the bookshelf screens: it keeps the displayed book list, a full list kept for reuse,
 * and a per-shelf model cache, and leaves subclasses to build the views and reload from the
 * database. Fetch results reach getDataHandler, which may show an error dialog and then either
 * redraws from the fetched list or falls back to a database reload. Download progress goes through
 * the activity's shared mDownloads list, locked on that list. setProgressBarInstance ties progress
 * bars to download entries, and the update and show methods refresh those bars after
 * updateBookStatusModel copies the stored state into the shown items and their cached copies.
 * Status changes and scans of mShelfBooks are mostly done while holding mShelfBooks as a lock, so
 * that list object is cleared in place rather than replaced.
 */
package jp.telbevo.reader.shelf;

import app.storage.AccessErrorHandler;
import app.storage.BookDatabase;
import app.storage.CallerSource;
import app.storage.CommonEnvironment;
import app.storage.ContentEventListener;
import app.storage.DownloadManager;
import app.storage.ReaderFlags;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.dialog.MessageDialog;
import app.format.EbookFormat;
import app.prefs.AccountInfo;
import app.error.DatabaseException;
import app.error.ServerException;
import app.util2.AppHelper;
import app.webpage.CompletionState;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.model.GroupContentsModel;
import jp.telbevo.reader.model.HistoryShelfModel;
import jp.telbevo.reader.service.common.FailureReason;

/**
* 本棚｜画面共通
*/
public abstract class AbstractBSBaseFragment extends BSFragment
implements TitleIndicatorInterface
{
    /** CLASSNAME */
    static private final String LOG_TAG = "AbstractBSBaseFragmentf";

    /**
    * デフォルト棚フラグ
    */
    private	static final int FLG_DEFAULT_SHELF = 1;

    /**
    * 編集モードかどうかを保持するフラグ
    */
    private boolean	isEdit				=	false;

    /**
    * 画面に表示する書籍リスト
    */
    protected ArrayList<BookTitleModelSmall> mShelfBooks	=	new ArrayList<BookTitleModelSmall>();
    /**
    * キャッシュ再利用のために全件取得したものをとっておくリスト
    */
    protected ArrayList<BookTitleModelSmall> mListAllShelfBooks	= new ArrayList<BookTitleModelSmall>();
    /**
    * 書籍モデルのキャッシュ
    */
    protected BookTitleModelSmallCache mShelfBooksCache	= new BookTitleModelSmallCache();

    /**
    * 棚情報
    */
    protected ShelfInfo			mShelfInfo              = null ;
    /**
    * 現在の棚id
    */
    protected int               mCurrentShelfId         = 0;
    /**
    * サンプル棚id
    */
    protected int                           mShelfSamId         = 0;
    /**
    * 選択されたコンテンツ
    */
    protected ArrayList<String> mSelectedContentsId =	new ArrayList<String>();	// 選択されたコンテンツのリスト

    /**
     * Set to the database singleton in the constructor; most methods below call
     * BookDatabase.getInstance() directly instead of reading this field.
     */
    protected BookDatabase mShelfInstance = null;
    /**
     * Loaded in onCreate only after every required permission has been granted.
     */
    private AccountInfo accountPref				= AccountInfo.INSTANCE;

    // dialogのダブル表示防止用
    private boolean displayedDialog = false;
    /**
     * Checked when the network error dialog is dismissed; it is reset to an empty string after a
     * forced release, so one stored code triggers at most one release.
     */
    protected String errorCodeFromServer = "";
    protected final String ERROR_CODE_FORCE_RELEASE = "-21001";

    /**
     * Set only through setEditRow.
     */
    protected boolean	mIsEditRow = false;
    /**
     * Passed to isGroupContents in updateBookStatusModel to decide whether a shelf item stands for
     * a group of titles.
     */
    protected boolean    mIsNeedNew = false;
    protected BookTitleModelSmall	mMinOrderContents = null;

    /**
    * 直近に表示しているレイアウトの情報
    */
    protected ShelfLayoutInfo	mShelfLayoutInfo;

    /**
    * コンテンツ取得完了ハンドラ
    */
    protected Handler getDataHandler				=	new Handler()
    {
        // The no-argument Handler binds to the Looper of the thread that builds this fragment, so
        // handleMessage runs on that thread rather than on the thread that posted the result.
        @Override
        public void handleMessage(Message msg)
        {
            // コンテンツ一覧は、高速にスクロールを行うと描画しきれず、
            // 新旧それぞれのリストが並行して表示される場合があった。
            // そのため、コンテンツ一覧の取得は完全に終了するまで同期ブロックすることとする。
            synchronized(mShelfBooks)
            {
                // The message code picks which dialog goes into mActivity.mErrorDialog;
                // DATA_SUCCESS (0) and any unknown code match no branch, so no dialog is set and
                // only the redraw below happens.
                Logger2.debug();
                if(DATA_EXCEPTION_GENERIC == msg.what)
                {
                    // このエラーはアプリ内部の問題であります
                    mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.alert_dialog_title_error, R.string.alert_dialog_message_internal_error, null);
                } else if (DATA_EXCEPTION_PLIST_PARSE == msg.what)
                {
                    // このエラーはアプリ内部の問題であります
                    mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.alert_dialog_title_error, R.string.alert_dialog_message_invalid_response, null);
                } else if (DATA_EXCEPTION_NETWORK == msg.what)
                {
                    // インターネットエラーです
                    String errorMessage = (String)msg.obj;
                    // For network errors msg.obj must carry the message text as a String; the cast
                    // fails for any other object type.
                    mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.alert_dialog_title_notice, errorMessage, R.string.alert_dialog_btn_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A forced release happens only when the stored server code equals
                            // ERROR_CODE_FORCE_RELEASE; clearing the code afterwards stops a
                            // later, unrelated dialog from repeating it.
                            if(errorCodeFromServer.equals(ERROR_CODE_FORCE_RELEASE)) {
                            	DeviceUtil.forceRelease(mActivity.getApplicationContext());
                                errorCodeFromServer = "";
                            }
                        }
                    });
                } else if (DATA_EXCEPTION_MEMBER == msg.what)
                {
                    // メンバーズID取得に失敗しました。時間をおいて試してください。
                    mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.alert_dialog_title_error, R.string.alert_dialog_message_invalid_response, null);
                }

                // An empty list after the fetch means nothing usable arrived, so the shelf is
                // rebuilt from the database; otherwise the fetched list is drawn with the current
                // edit flag and the activity's view mode.
                if (mShelfBooks.isEmpty())
                {
                    displayContentsFromDB();
                }
                else
                {
                    // 取得したコンテンツリストからメイン画面を構築する
                    createContentsView(isEdit, mActivity.getViewMode(), mShelfBooks);
                }
            }
        }
    };
    /**
    * データ取得結果：正常
    */
    private static final int		DATA_SUCCESS			=				0;
    /**
    * データ取得結果：一般エラー（アプリ起因）
    */
    private static final int		DATA_EXCEPTION_GENERIC	=				1;
    /**
    * データ取得結果：ネットワークエラー
    */
    private static final int		DATA_EXCEPTION_NETWORK	=				2;
    /**
    * データ取得結果：無料会員以外
    */
    private static final int		DATA_EXCEPTION_MEMBER	=				3;
    /**
    * データ取得結果：一覧の解析エラー
    */
    private static final int		DATA_EXCEPTION_PLIST_PARSE	=			4;

    /**
    * リストアニメーション時間
    */
    public static int LIST_ANIMATION_TIME				=				500;
    /**
    * スクロール後のタップ間隔
    */
    public static int ON_CLICK_IGNORE_TIME				= 				1000;
    /**
    * トーストを表示するかどうか
    */
    public static boolean	mIsShowToast	=	false;

    protected static final int FIRST_LIST_POSITON			=				0;
    protected static final int FIRST_LISTSELECT_POSITON	=				0;
    public static final int MAX_SHELF_NAME				=				255;
    public static final int MAX_USER_SHELF_NUM			=				300;

    /**
     * Set to NORMAL in onCreate and written to the saved state under "StoreState".
     */
    private CompletionState mStoreState;

    /**
    * コンストラクタ
    * @param resourceId ページ番号
    * @param activity アクティビティ
    */
    public AbstractBSBaseFragment(int resourceId, BSFragmentActivity activity)
    {
        // The superclass constructor must run first because it supplies mActivity, which the
        // layout info is built from.
        super(resourceId, activity);
        mShelfLayoutInfo = new ShelfLayoutInfo(mActivity);
        mShelfInstance = BookDatabase.getInstance();
    }
    
    /**
    * 選択されたコンテンツのページ数を算出
    */
    private int	getContentsCount(ArrayList<String> checkListContentsID)
    {
        // Adds up the group title counts of the displayed items whose contents ID is selected; for
        // example, with "a" (group count 3) and "b" (count 1) selected, the result is 4. A null
        // list, or a selected ID not on screen, adds nothing.
        int pageCount = 0;
        // チェックされているcontentsIDのリスト
        if(checkListContentsID != null && mShelfBooks != null)
        {
            // チェックされているcontentsIDのリストを順次チェック
            for (int i = 0; i < checkListContentsID.size(); i++) {
                // 画面に表示されているリストと照し合わせる
                for (int j = 0; j < mShelfBooks.size(); j++) {
                    if(checkListContentsID.get(i) != null
                        && mShelfBooks.get(j).getContentsID() != null
                        && checkListContentsID.get(i).equals(mShelfBooks.get(j).getContentsID()))
                    {
                        // A group row counts as all the titles it holds, not as one.
                        pageCount+= mShelfBooks.get(j).getGroupTitleNum();
                        // Only the first displayed item with a matching ID is counted, but a
                        // selected ID listed twice is counted twice.
                        break;
                    }
                }
            }
        }
        return pageCount;
    }

    /**
    * 本文のダウンロード進捗状態をクリアする
    * @param contentsId コンテンツID
    */
    public void clearDownloadProgress(String contentsId) {
        // 本文ダウンロード完了のステータスを設定
        BookTitleModel.STATUS status = updateBookStatus(contentsId);
        // updateBookStatus has already copied the stored status into the shown items, so every row
        // is redrawn before the progress bars are handled.
        requestNotifyDataSetChanged();
        ArrayList<ProgressBar> progress = null;
        int progressSize = 0;
        // mDownloads is shared with the other download methods here, and each of them reads or
        // changes it only while holding this same lock.
        synchronized (mActivity.mDownloads) {
            ArrayList<DownloadInfo> downloads = mActivity.mDownloads;
            for (DownloadInfo item : downloads) {
                if (contentsId.equals(item.getContentsId())) {
                    Logger2.debug();
                    // Only the bar list and its size are copied out, so the lock is released
                    // before any view work.
                    progress = (ArrayList<ProgressBar>) item.getProgress();
                    progressSize = item.getProgressSize();
                    break;
                }
            }
        }

        // With no download entry for this ID, no bar is touched and the status from
        // updateBookStatus is not checked again.
        if (progress != null) {
            for (BookTitleModelSmall item : mShelfBooks) {
                if (contentsId.equals(item.getContentsID())) {
                    // 本棚の取得はDB
                    if(mCurrentShelfId == ShelfInfo.getInstance().getDefaultShelfId() && this instanceof HomeFragment) {
                        status = mShelfBooksCache.getBookTitleModel(item, ShelfInfo.getInstance().getHomeId()).getStatus();
                    }
                    else {
                        status = mShelfBooksCache.getBookTitleModel(item, mCurrentShelfId).getStatus();
                    }
                    break;
                }
            }
            boolean isScrollEvent = false;
            // A finished download only refreshes the recent shelf; statuses other than complete
            // and resume leave the bars as they are.
            if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == status) {
                mActivity.postRefreshRecentShelfOnly(isScrollEvent);
            } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME == status) {
                Logger2.debug();
                // mutate() stops the error drawable from sharing state with other copies loaded
                // from the same resource; this one mutated copy is then given to every bar in the
                // loop.
                Drawable dm = mActivity.getDrawable(R.drawable.comic_download_error_progress_drawable).mutate();
                for (ProgressBar row : progress) {
                    dm.setBounds(row.getProgressDrawable().getBounds());
                    row.setProgressDrawable(dm);
                    // Setting 0 first makes the next call a real change, so the bar repaints with
                    // the new drawable even when progressSize is the same as before.
                    row.setProgress(0);
                    row.setProgress(progressSize);
                    row.invalidate();
                }
                mActivity.postRefreshRecentShelfOnly(isScrollEvent);
                Logger2.debug();
            }
        }
        Logger2.debug();
    }

    /**
    * ダウンロード失敗時の処理
    * @param contentsId コンテンツID
    */
    public void failedDownloadProgress(String contentsId, FailureReason reason) {
        Logger2.debug();
        // The callbacks are for server-side content errors: content that is not supported reloads
        // the title map and then refreshes the whole shelf, while removed content only reloads the
        // title map.
        ReaderFlags flags = AccessErrorHandler.getInstance().buildErrorDialogInfo(contentsId, reason, new ContentEventListener() {

            // server error: content is not existed
            @Override
            public void onNoSupportContent(String contentsId) {
                {
                    BookDatabase.getInstance().loadTitleMap(contentsId);
                }
                mActivity.postRefreshShelf();
            }

            // server error: content is removed
            @Override
            public void onRemove(String contentsId) {
                {
                    BookDatabase.getInstance().loadTitleMap(contentsId);
                }
            }
        });
            
        // Null flags mean no error needs showing; while a failure dialog is up, displayedDialog
        // drops any later failures so dialogs do not stack.
        if (flags != null && !displayedDialog){
            displayedDialog = true;
            //呼び出し元からInteractive・Errorを指定されなかった場合
            if (flags.visible)
            {
                // When the flags say the error is shown through AccessErrorHandler, no local
                // dialog is created, so the guard is reset at once.
                AccessErrorHandler.getInstance().showAccessError(flags.level, CallerSource.BOOKSHELF_CALLING, flags.label);
                displayedDialog = false;
                return;
            }
            //エラーダイアログの表示メッセージを取得する
            String errMsg = "";
            // With a label, the message is the resource text followed by the label in parentheses,
            // for example resource text "X" and label "L" give "X(L)"; without one it is just the
            // resource text.
            if(flags.label != null)
            {
                String resourceStr = mActivity.getResources().getString(flags.total);
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(resourceStr)
                          .append("(")
                          .append(flags.label)
                          .append(")");
                errMsg = strBuilder.toString();
            }
            else
            {
                errMsg = mActivity.getResources().getString(flags.total);
            }
            // No dialog is built for an activity that is finishing; in that case only the dialog's
            // OK button would have reset displayedDialog.
            if(!mActivity.isFinishing())
            {
                // flags.count is used as the dialog title resource and errMsg as its body.
                mActivity.mErrorDialog = new MessageDialog(mActivity, flags.count, errMsg, R.string.alert_dialog_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing the dialog lets the next download failure show its own
                        // dialog.
                        displayedDialog = false;
                    }
                },
                false, true);
            }
        }
    }

    /**
    * 現在の棚IDを取得する
    * @return	現在の棚ID
    */
    public Integer getCurShelfID() {
        // Boxes the primitive shelf ID for callers that need an Integer.
        return Integer.valueOf(mCurrentShelfId);
    }

    /**
    * デフォルトの本棚IDを取得する
    * @return int デフォルトの本棚ID
    */
    public int getDefaultUserShelfId() {
        Logger2.verbose();
        // mShelfInfo is set only in onCreate after the permission check, so this method depends on
        // that having run.
        ArrayList<BookShelfModel> bookShelfList = mShelfInfo.getUserShelfList();
        Logger2.verbose();
        for (int i = 0; i < bookShelfList.size(); i++) {
            Logger2.verbose();
            // Returns the ID of the first user shelf whose default flag is 1; a list with no such
            // shelf gives -1.
            if (bookShelfList.get(i).getDefault() == FLG_DEFAULT_SHELF) {
                Logger2.verbose();
                return bookShelfList.get(i).getId();
            }
        }
        Logger2.verbose();
        return -1;
    }

    /**
     * コンテンツIDからダウンロード情報を取得する。
     */
    public DownloadInfo getDownloadInfoByContentsID(String contentsId) {
        // The Logger2.enabled checks skip the logging calls when logging is off.
        if (Logger2.enabled) Logger2.debug();
        DownloadInfo findInfo = null;
        // Returns the first entry with a matching contents ID, or null when nothing matches; the
        // caller gets the shared entry itself, not a copy.
        synchronized (mActivity.mDownloads) {
            ArrayList<DownloadInfo> downloads = mActivity.mDownloads;
            for (DownloadInfo item : downloads) {
                if (contentsId.equals(item.getContentsId())) {
                    findInfo = item;
                    break;
                }
            }
        }
        if (Logger2.enabled) Logger2.debug();
        return findInfo;
    }

    /**
     * 作品を選択した際にコンテンツの作品をチェックするメソッド
     */
    public boolean callChecklWaitContents(String contentsId) {
        // The static isDownloading check runs only once the activity and its download manager
        // exist; before that the answer is false.
        if(mActivity != null && mActivity.mDownloadInstance != null){
            return DownloadManager.isDownloading(contentsId);
        }else{
            return false;
        }
    }

    /**
    * ページセパレーター（…）を表示できるインターフェース
    */
    @Override
    public boolean isPager() {
        // Bookshelf screens do not show the page separator unless a subclass overrides this.
        return false;
    }

    // 【機能名】
    // 編集モードのON/OFFを切り替えます。
    // 【処理概要】
    // 編集モードのON/OFFを切り替えます。
    // 【メソッド説明】
    // @param isEdit 編集モードならtrue
    public void changeEditMode(boolean isEdit)	{
        // Edit mode turns page scrolling off and leaving it turns scrolling back on;
        // setPageScrollEnable refuses changes while edit mode is on.
        this.isEdit	= isEdit;
        if (mActivity != null) {
            mActivity.setScrollEnabled(!isEdit);
        }
        mActivity.closeOptionsMenu();
    }

    /**
     * 対象棚がコンテンツ数上限に達するかどうかのチェック
     * @return 上限を超過する場合にはtrue、それ以外はfalse
     */
    public boolean checkMoveMaxContents(int targetShelfId) {
        // The number of titles being moved counts group rows by their title count, as
        // getContentsCount works it out.
        int checkCount = getContentsCount(mSelectedContentsId);
        int shelfCount = 0;
        try {
            // If the count query throws DatabaseException, the shelf is treated as empty (0) and
            // the check goes on.
            shelfCount = BookDatabase.getInstance().countShelfBooks(targetShelfId);
        } catch (DatabaseException e1) {
            if (Logger2.enabled) Logger2.verbose();
        }
        if (Logger2.enabled) Logger2.verbose();
        if (Logger2.enabled) Logger2.verbose();
        // The limit is 5000 titles per shelf: for example, 4998 already on the shelf plus 3
        // selected is 5001, so the activity's error dialog result is returned.
        if (shelfCount + checkCount > 5000) {
            return mActivity.showErrorMaxContents();
        }
        return false;
    }

    /**
    * 表示しているコンテンツリストを生成する
    * @param isEdit	編集モードならtrue
    * @param viewMode	カラムかばん表示の選択
    * @param shelfList	表示するコンテンツリスト
    */
    public abstract void createContentsView(boolean isEdit, BSFragmentActivity.STATUS viewMode, ArrayList<BookTitleModelSmall> shelfList);

    /**
     * 空フラグメントビューのためのview生成
     * @return
     */
    public View createEmptyView() {
        // Returns null here; subclasses that need an empty-state view override it.
        return null;
    }

    /**
    * 本棚を表示する
    */
    public abstract void displayContentsFromDB();

    /**
     * このFragmentに対応したViewを取得する
     * @return fragmentに対応するView
     */
    public abstract View getFragmentView();

    /**
     * ダウンロードダイアログ／プログレス表示のクリックをIgnore
     * @return プログレスバーView
     */
    public FrameLayout getLoadingBooksProgress() {
        // Before the fragment has a view there is nothing to search, so null is returned.
        if (getView() == null) {
            return null;
        }
        // The cast needs the layout to contain a FrameLayout with the ID bs_progress.
        FrameLayout layout = (FrameLayout)getView().findViewById(R.id.bs_progress);
        // Avoid the event handling on window event
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, to ignore the event
            }
        });
        return layout;
    }

    /**
     * 直近使用したレイアウト情報を返却する
     * @return 直近使用したレイアウト情報
     */
    public ShelfLayoutInfo getShelfLayoutInfoInstance() {
        return mShelfLayoutInfo;
    }

    /**
     * isEdit
     * @return
     */
    public boolean isEdit() {
        return isEdit;
    }

    /**
    * OnCreate
    * @param savedInstanceState	アプリ終了時状態保存
    */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // When any required permission is missing, setup stops here, so mShelfInfo stays null and
        // mShelfSamId stays 0.
        super.onCreate(savedInstanceState);
        if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(mActivity,
            PermissionChecker.requiredPermissions())) {
            return;
        }
        accountPref.load();
        // Loads the account preferences, resets the store state, and reads the shelf singleton and
        // sample shelf ID that later methods depend on.
        mStoreState	= CompletionState.NORMAL;
        mShelfInfo = ShelfInfo.getInstance();
        mShelfSamId = mShelfInfo.getSampleShelfId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug();
        // The view comes from the subclass; inflater and container are not used.
        return getFragmentView();
    }

    @Override
    public void onDestroy() {
        Logger2.debug();
        // Sets an OK result with an empty intent on the host activity before the fragment goes
        // away.
        Intent intent = new Intent();
        mActivity.setResult(Activity.RESULT_OK, intent);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The cached book lists and models are freed when the fragment leaves its activity.
        if(mShelfBooks != null) {
            releaseShelfBookData();
        }
        super.onDetach();
    }

    /**
    * 同期処理の可否を判定する
    */
    @Override
    public boolean onPrepareSynchronization(int dispContentsNo)
    {
        //編集中だったらcancel
        return !isEdit();
    }

    /* Common Fragment Override
     */
    @Override
	public void onRefresh(){};

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shelf ID, store state, selected IDs, edit flag and the activity's downloading
        // model under the keys "CurrentShelf", "StoreState", "Selected", "edit" and "model".
        super.onSaveInstanceState(outState);
        Logger2.debug();
        outState.putInt("CurrentShelf", mCurrentShelfId);
        outState.putSerializable("StoreState", mStoreState);
        outState.putStringArrayList("Selected", mSelectedContentsId);
        outState.putBoolean("edit", isEdit);
        outState.putSerializable("model", mActivity.getDownlodingModel());
    }

    /**
    * 表紙の長押し検知
    */
    public void onThumbnailLongTap(View child) {
        // 実装しているクラスもあればしていないクラスもある。
    }

    /**
    * 本棚で指定されたコンテンツの情報を取得しに行く
    * @param children タップされた表紙ビュー
    * @param position	書籍表示位置
    */
    public void onTouchListView(View children, int position) {
        if (Logger2.enabled) Logger2.debug();
        // The badge is the progress view inside the tapped cover; it is passed on so the activity
        // can show download state on it.
        View badge = children.findViewById(R.id.bs_book_shelf_book_progress);
        synchronized (mShelfBooks) {
            // position indexes mShelfBooks directly, so it must match the list that was drawn; the
            // lock stops the list from changing between the lookup and the call.
            if (this instanceof SearchFragment) {
                // 検索結果からの直読
                mActivity.touchContents(mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), mCurrentShelfId),
                                        (!mShelfBooks.get(position).getSupported().equals("0")? null : badge), true);
            } else if (ShelfUtil.isSubHomeFragment(this)) {
                mActivity.touchContents(mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), mCurrentShelfId),
                                        badge, true);
            }
            // 本棚の各棚の場合は通常の経路
            else {
                mActivity.touchContents(mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), mCurrentShelfId),
                        badge, false);
            }
        }
    }

    /**
    * キャッシュされたデータ(本棚分)をすべてクリア
    */
    public void releaseShelfBookData() {
        Logger2.verbose();

        // The lists and cache are cleared in place, not replaced, so code that locks on
        // mShelfBooks keeps using the same object.
        mListAllShelfBooks.clear();
        mShelfBooks.clear();
        mShelfBooksCache.clearBookTitleModelCache();
        Logger2.verbose();
    }

    /**
    * 指定されたコンテンツを本棚リストから削除
    * @param top_contentsID
    */
    public void removeTimeLimitContents(String top_contentsID) {
        // Only the first item with a matching ID is removed; a null target matches nothing.
        for (int i = 0; i < mShelfBooks.size(); i++) {
            if(mShelfBooks.get(i).getContentsID() != null
                && mShelfBooks.get(i).getContentsID().equals(top_contentsID)) {
                // After the removal, index i points at the item that followed the removed one.
                mShelfBooks.remove(i);
                //シリーズの場合一つだけ残るuuidがあるのでこの場合にはさらに作品見出しを消す処理
                if( mShelfBooks.size() > 0) {
                    try {
                        // If the removed item was last and the item now last is a category
                        // heading, that heading is removed too. For example, [H1, A, H2, B] with B
                        // removed becomes [H1, A, H2], and H2 is dropped.
                        if(mShelfBooks.size() == i){
                            if(mShelfBooks.get(i-1).isCategoryTitle()){
                                mShelfBooks.remove(i-1);
                            }
                        }else{
                            // Two headings next to each other mean the first one has lost all its
                            // books. For example, [H1, A, H2, B] with A removed becomes [H1, H2,
                            // B], and H1 is dropped. When the removed item was at index 0, the
                            // read at -1 throws and the empty catch leaves the list as it is.
                            if(mShelfBooks.get(i).isCategoryTitle()){
                                if(mShelfBooks.get(i-1).isCategoryTitle()){
                                    mShelfBooks.remove(i-1);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
        // What to refresh depends on the screen shown now, not only on this fragment.
        BSFragment curFragment = mActivity.getCurFragment();
        // ダウンロード済み一覧の場合はリフレッシュで対応
        if(curFragment instanceof DownloadedBooksFragment){
            // 本棚を再表示
            mActivity.postCurRefreshShelf();
            mActivity.postRefreshNeighborShelf();
        }else{
            // Other screens redraw at once from the edited list with edit mode off; a search
            // screen also refreshes the neighboring shelf, and every screen except the sample
            // shelf asks for new recommendations.
            createContentsView(false, mActivity.getViewMode(), mShelfBooks);
            if(curFragment != null){
                if(curFragment instanceof SearchFragment){
                    mActivity.postRefreshNeighborShelf();
                }
                if(!(curFragment instanceof SampleShelfFragment)) {
                    mActivity.startRequestUpdateReccomend();
                }
            }
        }
    }

    /**
     * メイン画面に描画している全本を更新する
     */
    public abstract void requestNotifyDataSetChanged();

    /**
     * Adds the current shelf ID to the app's shelf history.
     */
    public void saveShelfIdHistory() {
        final int shelfId = mCurrentShelfId;
        AppHelper app = AppHelper.getInstance();
        final HistoryShelfModel record = new HistoryShelfModel();
        record.setShelfId(shelfId);
        app.addToHistory(record);
    }

    /**
     * 行編集フラグを設定
     * 
     * @param isEditRow 行編集フラグ
     */
    public void setEditRow(boolean isEditRow) {
        mIsEditRow = isEditRow;
    }

    /**
     * 本棚のページスクロールの有効/無効を設定
     * @param bl スクロールを有効化するか否か
     */
    public void setPageScrollEnable(boolean bl) {
        // Requests are ignored in edit mode, so scrolling stays off as changeEditMode set it.
        if (!isEdit) {
            if (mActivity != null) {
                mActivity.setScrollEnabled(bl);
            }
        }
    }

    /**
     * ダウンロード進捗をプログレスバーに表示する
     */
    public int setProgressBarInstance(BookTitleModelSmall model, ProgressBar progress) {
        // Items in the normal state get 0 and no binding.
        if(model.getStatus() != BookTitleModel.STATUS.STATUS_NORMAL )
        {
            // A finished download has nothing to show unless its DRM step is still pending, and
            // then it gets a bar like a running download.
            if(model.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                && !DownloadManager.getInstance().isDrmPending(model.getContentsID())){
                return 0;
            }

            // DLが実行中かチェック
            int progressSize = 0;
            DownloadInfo downloadingInfo = null;
            boolean isProcessEnd = true;
            synchronized (mActivity.mDownloads) {
                ArrayList<DownloadInfo> downloads = mActivity.mDownloads;
                // The loop does not stop at a match, so every entry is checked; the bar goes to
                // the matching entry and is taken off any other entry that still holds it, so one
                // bar never shows two downloads.
                for (DownloadInfo info : downloads) {
                    if (model.getContentsID().equals(info.getContentsId())) {
                        downloadingInfo = info;
                        // If several entries share the ID, the last one seen decides progressSize.
                        downloadingInfo.setProgress(progress);
                        Logger2.debug();
                        progressSize = downloadingInfo.getProgressSize();
                        isProcessEnd = false;
                    }
                    else {
                        if (info.isProgress(progress)) {
                            Logger2.debug();
                            info.setProgress(null);
                        }
                    }
                }

                // A non-normal item with no download entry gets one made here, so the bar has
                // something to follow.
                if(isProcessEnd){
                    Logger2.verbose();
                    // The total size comes from the model size, but contentsLength takes its place
                    // when present.
                    int size = (int) model.getSize();
                    Long contentsLength	= model.getContentsLength();
                    if (contentsLength != null)	{
                        size = contentsLength.intValue();
                    }
                    synchronized (mActivity.mDownloads)	{
                        Long lastModified = null;
                        BookFileHelper bookFileHelper = BookFileHelper.getInstance(mActivity);

                        // A book with only a sample file uses the sample's timestamp; otherwise
                        // the full file's timestamp is used, falling back to the sample's when the
                        // full one is null.
                        if(model.getCurrentFileFormatType() == EbookFormat.UNDEFINED
                            && model.getCurrentSampleFileFormatType() != EbookFormat.UNDEFINED) {
                            lastModified = model.getCurrentSampleFileLastModified();
                        } else {
                            Long fileLastModified = model.getCurrentFileLastModified();
                            if(fileLastModified != null) {
                                lastModified = fileLastModified;
                            } else {
                                lastModified = model.getCurrentSampleFileLastModified();
                            }
                        }

                        // The size of the partly downloaded temporary file sets the starting
                        // progress of the new entry.
                        long partFileSize = bookFileHelper.getTmpFileSize(model.getContentsID(), lastModified);
                        // Set the downloading titleId into the DownloadInfo
                        mActivity.setDownloadInfo(mActivity.mDownloads, model.getContentsID(), size, partFileSize, model.getTitleID());
                        // get the new DownloadInfo which just created & return
                        int infoSize = mActivity.mDownloads.size();
                        // This relies on setDownloadInfo adding the new entry at the end of
                        // mDownloads; the nested lock on the same list is allowed because Java
                        // monitors are reentrant.
                        DownloadInfo info = mActivity.mDownloads.get(infoSize-1);
                        info.setProgress(progress);
                        progressSize = info.getProgressSize();
                    }
                    // ダウンロード中の状態なのにダウンロード時の状態が無い場合はリクエストを出す
                    mActivity.reqSetDownloadListener(model.getContentsID());
                }
            }
            // The returned value lets the caller fill the bar at once instead of waiting for the
            // next update.
            return progressSize;
        }
        return 0;
    }

    /**
    * 編集モードの時のリストを最新状態に更新
    */
    public void showContentEdit() {
        Logger2.debug();
        // Redraws the shelf from the current list using the current edit flag.
        createContentsView(isEdit, mActivity.getViewMode(), mShelfBooks);
    }

    /**
     * 本文のダウンロード進捗状態をプログレスバーに表示し、本棚全体を再描画する
     * @param contentsId コンテンツID
     */
    public void showDownloadProgress(String contentsId) {
        // 本文ダウンロード完了のステータスを設定
        BookTitleModel.STATUS status = updateBookStatus(contentsId);
        // 本棚をリフレッシュを一度かける
        requestNotifyDataSetChanged();
        //本棚のリストから一致を探す
        for (BookTitleModelSmall item : mShelfBooks) {
            // Rows with a null ID are skipped; the status is read again from the cached model
            // under the same home or shelf key rule as clearDownloadProgress.
            if (item.getContentsID() != null && item.getContentsID().equals(contentsId)) {
                // 本棚ごとの作品進捗状態を取得
                if(mCurrentShelfId == ShelfInfo.getInstance().getDefaultShelfId() && this instanceof HomeFragment) {
                    status = mShelfBooksCache.getBookTitleModel(item, ShelfInfo.getInstance().getHomeId()).getStatus();
                }
                else {
                    status = mShelfBooksCache.getBookTitleModel(item, mCurrentShelfId).getStatus();
                }
                Logger2.debug();
                break;
            }
        }
        // Only items still in a download-related state get further bar work; normal and complete
        // items stop here.
        if (BookTitleModel.STATUS.STATUS_NORMAL != status
            && BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE != status)
        {
            // 再度DLステータスを取得
            BookTitleModel.STATUS dlStatus = updateBookStatus(contentsId);
            ArrayList<ProgressBar> progress = null;
            int progressSize = 0;
            synchronized (mActivity.mDownloads)	{
                ArrayList<DownloadInfo> downloads =	mActivity.mDownloads;
                for	(DownloadInfo item : downloads)	{
                    if (contentsId.equals(item.getContentsId()))	{
                        progress = (ArrayList<ProgressBar>) item.getProgress();
                        progressSize = item.getProgressSize();
                        break;
                    }
                }
            }

            DownloadManager downloadInstance = mActivity.mDownloadInstance;
            // The manager's own check covers downloads whose stored status does not yet say
            // downloading.
            boolean isDownloading = downloadInstance.isDownloading(contentsId);

            // The normal progress drawable is used here, as against the error drawable in
            // clearDownloadProgress; the 0-then-value order forces a repaint.
            if (progress != null && (BookTitleModel.STATUS.STATUS_DOWNLOADING == dlStatus || isDownloading))	{
                Drawable dm = mActivity.getDrawable(R.drawable.comic_download_progress_drawable).mutate();
                for (ProgressBar row : progress)
                {
                    dm.setBounds(row.getProgressDrawable().getBounds());
                    row.setProgressDrawable(dm);
                    row.setProgress(0);
                    row.setProgress(progressSize);
                    row.invalidate();
                }
                mActivity.postRefreshRecentShelfOnly(false);
                Logger2.debug();
            }
        }
    }

    /**
     * 本棚の表示をリフレッシュする（最新のDBから再作成）
     */
    public void showShelf() {
        // Any change from a subclass's database load reaches every caller of showShelf and
        // updateDisplay.
        displayContentsFromDB();
    }

    /**
     * グループコンテンツでお知らせが届いた際に本棚の表示に反映
     * @param tabPosition タブポジション
     * @param top	お知らせを受け取ったコンテンツ
     */
    public void updateBookModelFromGroup(int tabPosition, BookTitleModel top) {
        // The sequel flag comes from the notified title and is copied to every shelf item with the
        // same title ID, not just the first.
        Boolean sequel_arrival = top.getSequel_arrival();
        sequel_arrival.booleanValue();
        boolean isUpdate = false;
        synchronized (mShelfBooks) {
            for (BookTitleModelSmall item : mShelfBooks) {
                if (item.getTitleID().equals(top.getTitleID())) {
                    item.setSequel_arrival(sequel_arrival);
                    // キャッシュに存在している場合は意図したデータに置き換える
                    BookTitleModelSmall cache = mShelfBooksCache.getBookTitleModelFromCache(item);
                    // The cached model is updated as well, so later lookups through the cache do
                    // not bring back the old flag.
                    if(cache != null) {
                        cache.setSequel_arrival(sequel_arrival);
                    }
                    isUpdate = true;
                }
            }
        }
        // The tab is redrawn only when at least one item changed.
        if (isUpdate) {
            mActivity.postNotifyDataSetChanged(tabPosition);
        }
    }

    /**
     * 本文のダウンロード状態を取得する
     * @param contentsId コンテンツID
     * @return ダウンロード状態種別
     */
    public BookTitleModel.STATUS updateBookStatus(String contentsId) {
        // Returns NORMAL when no model is found, otherwise the status held by that model.
        BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
        BookTitleModelSmall model = updateBookStatusModel(contentsId);
        if(model != null) {
            status = model.getStatus();
        }
        return status;
    }

    /**
     * 本文のダウンロード状態を取得する
     * @param contentsId コンテンツID
     * @return BookTitleModel 書籍タイトルモデルクラス
     */
    public BookTitleModel updateBookStatusModel(String contentsId) {
        BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
        BookTitleModel top = null;
        {
            // The stored title record is the source of truth; the file, status and size fields
            // below are copied from it to the matching shelf item and its cached copy.
            top = BookDatabase.getInstance().getBookTitle(contentsId);
            status = top.getStatus();
            EbookFormat currentFileFormatType = null;
            Long currentFileLastModified = null;
            EbookFormat downloadFileFormatType = null;
            Long downloadFileLastModified = null;
            int fileRedownloadAlertStatus = 0;
            // Sample
            EbookFormat currentSampleFileFormatType = null;
            Long currentSampleFileLastModified = null;
            EbookFormat sampleDownloadFileFormatType = null;//REDO
            Long sampleDownloadFileLastModified = null;
            int sampleFileRedownloadAlertStatus = 0;
            long downloaded_size = top.getDownloaded_size();
            BookTitleModel.DRM drm_type = top.getDrm_type();

            String etag = top.getEtag();
            Long contentsLength	= top.getContentsLength();
            currentFileFormatType =	top.getCurrentFileFormatType();
            currentFileLastModified =	top.getCurrentFileLastModified();
            downloadFileFormatType =	top.getDownloadFileFormatType();//REDO
            downloadFileLastModified = top.getDownloadFileLastModified();
            fileRedownloadAlertStatus = top.getFileRedownloadAlertStatus();//REDO
            currentSampleFileFormatType =	top.getCurrentSampleFileFormatType();
            currentSampleFileLastModified =	top.getCurrentSampleFileLastModified();
            sampleDownloadFileFormatType =	top.getSampleDownloadFileFormatType();//REDO
            sampleDownloadFileLastModified = top.getSampleDownloadFileLastModified();
            sampleFileRedownloadAlertStatus = top.getSampleFileRedownloadAlertStatus();

            // Locked so the handler and the touch code never see an item half updated.
            synchronized (mShelfBooks) {
                for (BookTitleModelSmall item : mShelfBooks) {
                    if(item == null) {
                        continue;
                    }
                    // Each item is checked for being a group row before the ID test, because a
                    // group row can match either by contents ID or by title ID.
                    boolean isGroupContent = item.isGroupContents(mIsNeedNew);
                    if (item.getContentsID() != null
                        && item.getContentsID().equals(contentsId)
                    )
                    {
                        item.setCurrentFileFormatType(currentFileFormatType);
                        item.setCurrentFileLastModified(currentFileLastModified);
                        item.setDownloadFileFormatType(downloadFileFormatType);//REDO
                        item.setDownloadFileLastModified(downloadFileLastModified);
                        item.setFileRedownloadAlertStatus(fileRedownloadAlertStatus);
                        item.setCurrentSampleFileFormatType(currentSampleFileFormatType);
                        item.setCurrentSampleFileLastModified(currentSampleFileLastModified);
                        item.setSampleDownloadFileFormatType(sampleDownloadFileFormatType);//REDO
                        item.setSampleDownloadFileLastModified(sampleDownloadFileLastModified);
                        item.setSampleFileRedownloadAlertStatus(sampleFileRedownloadAlertStatus);

                        // A group row shows totals for the whole group on the current shelf, so
                        // its status, length and downloaded size come from the group record
                        // instead of the single title.
                        if (isGroupContent)	{
                            GroupContentsModel gc = null;
                            gc = BookDatabase.getInstance().getGroupContents(mCurrentShelfId, top.getTitleID());
                            status = gc.getStatus();
                            contentsLength = gc.getContentsLength();
                            downloaded_size = gc.getDownloaded_size();
                        }
                        item.setStatus(status);
                        item.setContentsLength(contentsLength);
                        item.setDownloaded_size(downloaded_size);
                        item.setDrm_type(drm_type);
                        BookTitleModelSmall cache = mShelfBooksCache.getBookTitleModelFromCache(item);
                        if(cache != null) {
                            cache.setEtag(etag);
                            cache.setCurrentFileFormatType(currentFileFormatType);
                            cache.setCurrentFileLastModified(currentFileLastModified);
                            cache.setDownloadFileFormatType(downloadFileFormatType);//REDO
                            cache.setDownloadFileLastModified(downloadFileLastModified);
                            cache.setFileRedownloadAlertStatus(fileRedownloadAlertStatus);
                            cache.setCurrentSampleFileFormatType(currentSampleFileFormatType);
                            cache.setCurrentSampleFileLastModified(currentSampleFileLastModified);
                            cache.setSampleDownloadFileFormatType(sampleDownloadFileFormatType);//REDO
                            cache.setSampleDownloadFileLastModified(sampleDownloadFileLastModified);
                            cache.setSampleFileRedownloadAlertStatus(sampleFileRedownloadAlertStatus);
                            cache.setStatus(status);
                            cache.setContentsLength(contentsLength);
                            cache.setDownloaded_size(downloaded_size);
                            cache.setDrm_type(drm_type);
                        }
                        // Updating stops at the first match, so only one item is changed for each
                        // call.
                        break;
                    } else if (isGroupContent && item.getTitleID() != null
                                && item.getTitleID().equals(top.getTitleID())
                            ) {
                        // A group row that holds this title only gets the group totals; the
                        // per-file format fields stay unchanged.
                        GroupContentsModel gc = null;
                        gc = BookDatabase.getInstance().getGroupContents(mCurrentShelfId, top.getTitleID());
                        status = gc.getStatus();
                        contentsLength = gc.getContentsLength();
                        downloaded_size = gc.getDownloaded_size();
                        item.setStatus(status);
                        item.setContentsLength(contentsLength);
                        item.setDownloaded_size(downloaded_size);

                        BookTitleModelSmall cache = mShelfBooksCache.getBookTitleModelFromCache(item);
                        if(cache != null) {
                            cache.setStatus(status);
                            cache.setContentsLength(contentsLength);
                            cache.setDownloaded_size(downloaded_size);
                        }
                        break;
                    }
                }
            }
        }
        Logger2.debug();
        // The result is the database record, not the updated shelf item.
        return top;
    }

    /**
    * 本棚全体を再表示
    */
    public void updateDisplay() {
        // The shared environment is pointed at this activity before the shelf reload.
        CommonEnvironment.activity = mActivity;
        Logger2.debug();
        showShelf();
    }

    /**
     * 本文の進捗状況を本棚に反映する
     * @param contentsId コンテンツID
     * @param totalBytesRead 現在完了したデータのバイト数
     */
    public void updateDownloadProgress(String contentsId, long totalBytesRead)
    {
        // Refreshing the model first gives an up-to-date contents length to use as the total size.
        BookTitleModelSmall model = updateBookStatusModel(contentsId);
        Logger2.debug();
        ArrayList<ProgressBar> progress = null;
        int progressSize = 0;
        DownloadInfo info = null;
        long totalSize = 0;

        synchronized (mActivity.mDownloads)	{
            ArrayList<DownloadInfo> downloads =	mActivity.mDownloads;
            for	(DownloadInfo item : downloads)	{
                if (contentsId.equals(item.getContentsId())) {
                    info = item;
                    if (model != null) {
                        try {
                            // The length from the server or database is preferred, with the file
                            // size as the fallback; if reading them throws, the total becomes 0,
                            // which sends the code below to the indeterminate branch.
                            if (model.getContentsLength() != null) { //Server/DBの値セット
                                item.setTotalSize(model.getContentsLength());//Server/DBの値セット
                            } else {//ファイルの値を設定する場合
                                item.setTotalSize(model.getSize());
                            }
                        } catch (Exception e) {
                            item.setTotalSize(0);
                        }
                    }
                    progress = (ArrayList<ProgressBar>) item.getProgress();
                    totalSize = item.getTotalSize();
                    progressSize = item.getProgressSize();
                    break;
                }
            }
        }
        // A total of 0 means the size is still unknown, so the bars spin instead of showing a
        // percentage.
        if (0 < totalSize) {
            // The percentage is bytes read times 100 divided by the total; for example, 300 of
            // 1000 bytes gives 30, and the multiply is done in long before the cast.
            int readByte = (int)(totalBytesRead * 100 / totalSize);

            // The bars change only when the percentage differs from the stored one and is above 5,
            // so 0 to 5 percent is never drawn.
            if (progressSize != readByte && readByte > 5) { //5%以下の進捗は非表示
                info.setProgressSize(readByte);
                if (progress != null) {
                    boolean isShelfUpdate = false;
                    Logger2.debug();
                    for (ProgressBar row : progress) {
                        Logger2.debug();
                        // 最後のプログレスバーが5%以下だった場合は本棚を更新する
                        isShelfUpdate = row.getProgress() <= 5;
                        row.setProgress(readByte);
                        // At 100 percent the bar switches to indeterminate while the download
                        // finishes.
                        if((100 <= readByte)) {
                            row.setIndeterminate(true);
                        }
                        row.invalidate();
                    }
                    if (isShelfUpdate) {//5%以下から5%超になる＝表示
                        requestNotifyDataSetChanged();
                    }

                    // The screen recorded at the last update is compared with the one shown now; a
                    // change of screen forces a full redraw so the new screen's bars pick up the
                    // progress.
                    String dest = info.getFragmentClassName();
                    String src = mActivity.getCurFragment().getClass().toString();

                    if (dest != null && src != null && !src.equals(dest)) {
                        // 表示中の画面が変わった場合は再描画する
                        requestNotifyDataSetChanged();
                    }
                    // The current screen is recorded for the next update's comparison.
                    info.setFragmentClassName(src);
                }
            }
        } else if (progress != null) {
            //本文の取得前にはIndeterminateにセットしておく
            for (ProgressBar row : progress) {
                // With no known total, bars that exist are set spinning so they do not show a
                // stale percentage.
                row.setIndeterminate(true);
                row.invalidate();
            }
        }
    }

}
