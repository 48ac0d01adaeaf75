package jp.telbevo.reader.shelf

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import app.afterreading.ViewerAnimationListener
import app.base.ActivityContext
import app.dialog.CommonDialog
import app.dialog.LockScreenDialog
import app.dialog.LockScreenFragment
import app.dialog.MessageDialog
import app.display.Logger
import app.exception.DatabaseException
import app.exception.DownloadException
import app.exception.ServerException
import app.format.EbookFormat
import app.prefs.ReadingHistory
import app.prefs.RecommendRequest
import app.report.ErrorReporter
import app.storage.ApiRequest
import app.storage.BookApi
import app.storage.BookDatabase
import app.storage.DownloadItem
import app.storage.DownloadManager
import app.storage.ShelfKind
import app.sync.SyncRepository
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
  private var mAdapter: TitleFragmentAdapter? = null
  protected var mConfirmDialog: CommonDialog? = null
  protected var mErrorDialog: MessageDialog? = null
  private var mShelfInstance: BookDatabase? = null
  private var mSyncTask: ShelfSyncTask? = null
  private var mLockScreen: LockScreenDialog? = null
  private var mFragmentStack: ArrayList<BSFragment>? = null
  protected var mDownloads: ArrayList<DownloadInfo>? = null
  protected var mDownloadInstance: DownloadManager? = null

  //フォーマットチェンジダイアログ表示フラグ
  private var isFormatChangeDialog = false
  private var mLockScreenFragment: LockScreenFragment? = null
  /**
   * フラグメント制御クラス
   *
   */
  inner class FragmentControlClass {
    /** フラグメント制御配列  */
    private val mOperationArray: ArrayList<Operation> = ArrayList<Operation>()
    /** 一時停止フラグ  */
    private var paused = false

    /**
     * オペレーションコントローラ
     * @param what オペレーション
     */
    fun operationControler(what: Int) {
      operationControler(what, null)
    }

    /**
     * オペレーションコントローラ
     * @param what オペレーション
     * @param fragment 対象フラグメント
     */
    fun operationControler(what: Int, fragment: BSFragment?) {
      // While paused, every request is queued without being tried; otherwise it is tried at once
      // and queued only if fragmentControler reports that it was not processed.
      if (paused) {
        //一時停止中の場合
        addOperation(what, fragment)
      } else {
        //一時停止中でない場合
        //フラグメントコントローラー呼び出し
        val isprocessing = this@BSFragmentActivity.fragmentControler(what, fragment)
        if (!isprocessing) {
          //処理が行われなかった場合はオペレンションを追加
          addOperation(what, fragment)
        }
      }
    }

    /**
     * オペレーション追加処理
     * @param what オペレーション
     * @param fragment 対象フラグメント
     */
    private fun addOperation(what: Int, fragment: BSFragment?) {
      //オペレーションリスト取得
      val operations = mOperationArray
      if (operations != null) {
        //リストが存在する場合
        if (operations.size > 0) {
          // An operation of 2 empties the queue and is then queued by itself. It only reaches here
          // when the queue is non-empty; on an empty queue it is simply appended.
          if ((what == 2)) {
            //クリアのみ
            mOperationArray.clear()
          } else {
            //現在のオペレーション取得
            val currentWhat = (com.google.android.gms.internal.measurement.a_2.i(1, mOperationArray) as Operation).getWhat()
            val currentFragment = (com.google.android.gms.internal.measurement.a_2.i(1, mOperationArray) as Operation).getFragment()
            if (what == 1) {
              // Only operation 1 is de-duplicated, and only against the last queued entry. Both
              // fragments must be non-null and of the same class, so a null fragment is always
              // queued.
              if ((what == currentWhat) && (fragment != null) && (currentFragment != null) && (fragment.javaClass == currentFragment.javaClass)) {
                //現在と同じ操作の場合は追加しない
                return
              }
            }
          }
        }
        //オペレーション追加
        val operation = Operation()
        operation.setWhat(what)
        operation.setFragment(fragment)
        mOperationArray.add(operation)
      }
    }

    /**
     * 現在のフラグメント取得
     * @return フラグメント
     */
    val curFragment: BSFragment?
      get() {
        //オペレーションリスト取得
        val operations = mOperationArray
        // This is the fragment of the last queued operation, not of the one that is currently
        // processing; it is null when the queue is empty.
        if (operations != null && operations.size > 0) {
          //リストが存在する場合
          //現在のオペレーションのフラグメント取得して返す
          return (com.google.android.gms.internal.measurement.a_2.i(1, mOperationArray) as Operation).getFragment()
        }
        return null
      }

    /**
     * フラグメント制御クラス クラス変数 オペレーション数取得
     * @return オペレーション
     */
    val operationCount: Int
      get() {
        //オペレーションリスト取得
        val operations = mOperationArray ?: //nullの場合は０
            return 0
        //オペレーションリスト数をリターン
        return operations.size
      }

    //	フラグメント制御クラス クラス変数 一時停止取得
    /**
     * 一時停止取得
     * @return true ：一時停止 false：通常動作
     */
    val isPaused: Boolean
      get() {
        return paused
      }

    //	フラグメント制御クラス クラス変数 一時停止設定
    /**
     * 一時停止設定
     */
    fun pause() {
      paused = true
    }

    //	フラグメント制御クラス クラス変数 一時停止解除
    /**
     * 一時停止解除
     */
    fun resume() {
      // The flag is cleared before replay because fragmentControler runs with paused false, and
      // anything queued during replay is appended to this same list.
      paused = false
      //オペレーションリスト取得
      val operations = mOperationArray
      if (operations != null && operations.size > 0) {
        //リストが存在する場合
        val remainderArray = ArrayList<Operation>()
        var i = 0
        // Replay keeps queue order and stops at the first operation that is not processed, so
        // later operations never run ahead of it.
        while (i < mOperationArray.size) {
          //ループ実行
          val operation: Operation = mOperationArray.get(i)
          //オペレーション取得
          val what = operation.getWhat()
          val fragment = operation.getFragment()
          //フラグメントコントローラー呼び出し
          val isProcessing = this@BSFragmentActivity.fragmentControler(what, fragment)
          // For example, with four queued operations where the third is not processed, the first
          // two run and the third and fourth become the new queue, still in order.
          if (!isProcessing) {
            //処理が行わなかった場合これ以降は処理しないのでループ終了
            //残りのオペレーションを新しいオペレーション配列に設定
            for (j in i..<mOperationArray.size) {
              remainderArray.add(mOperationArray.get(j))
            }
            break
          }
          i++
        }

        //オペレーションリストをクリア
        mOperationArray.clear()
        if (remainderArray.size > 0) {
          //残りのオペレーションが存在する場合は再追加
          mOperationArray.addAll(remainderArray)
        }
      }
    }

    //フラグメント制御クラス クラス内でのみ使用するオペレーションクラス
    inner class Operation {
      /** オペレーション  */
      internal var mWhat = 0

      /** フラグメント  */
      internal var mFragment: BSFragment? = null

      /**
       * オペレーション取得
       * @return オペレーション
       */
      fun getWhat(): Int {
        return mWhat
      }

      /**
       * オペレーション設定
       * @param what オペレーション
       */
      fun setWhat(what: Int) {
        mWhat = what
      }

      /**
       * フラグメント取得
       * @return フラグメント
       */
      fun getFragment(): BSFragment? {
        return mFragment
      }

      /**
       * フラグメント設定
       * @param fragment フラグメント
       */
      fun setFragment(fragment: BSFragment?) {
        mFragment = fragment
      }
    }
  }

  /**
   * サムネイルタッチ時の確認ダイアログ選択肢クリック時イベント処理
   *
   */
  inner class confirmFormatChangeListener(book: BookTitleModel?, selectView: View?, shelfID: Int) : DialogInterface.OnClickListener {
    internal var book: BookTitleModel? //選択された本のモデル

    internal var selectView: View?

    internal var shelfID: Int

    init {
      this.book = book
      this.selectView = selectView
      this.shelfID = shelfID
    }

    override fun onClick(di: DialogInterface?, i: Int) {
      onClickFormatChangeDialog(this@BSFragmentActivity, i, book, selectView, shelfID)
    }
  }

  /**
   * コンテンツ選択処理
   * @param bookTitleModel 書籍モデル
   * @param touchView タッチ時のView情報
   * @param isOblaVel true：ホームシェルフからの選択 false：その他のシェルフからの選択
   */
  fun touchContents(bookTitleModel: BookTitleModel, touchView: View?, isOblaVel: Boolean): Boolean {
    // The value stays -1 unless a home-shelf book or a shelf fragment supplies a shelf ID. It is
    // passed on as -1 in that case.
    var shelfId = -1
    if (isOblaVel) {
      //ホームシェルフの場合
      shelfId = bookTitleModel.shelfID
    } else {
      //現在表示中のフラグメント取得
      val curFragment = this.getCurPagerFragment()
      if (curFragment is AbstractBSBaseFragment) {
      //フラグメントが存在する場合
        shelfId = curFragment.curShelfID
      } else {
        //フラグメントが存在しない場合
        if (bookTitleModel.supported == "1") {
          //端末非対応の場合
          if ((mErrorDialog == null) || !mErrorDialog!!.dialog.isShowing) {
            //エラーダイアログが存在しないかダイアログが非表示の場合ダイアログ表示
            //ブロードキャストを送信するか否かを判定
            val sendDialogBroadcast = this.isSendDialogBroadcast(bookTitleModel)
            mErrorDialog = android.support.v4.media.session.a_2.y(this, 2131820752, this.getString(2131820622), 2131820625, sendDialogBroadcast!!)
          }
          if (Logger.isWriteLog) {
            Logger.outLog()
            return false
          }
          return false
        }
      }
    }
    // Only completed downloads can raise the format-change dialog; every other status goes
    // straight to onTouchThumbnail.
    if ((BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookTitleModel.status)) {
      //ダウンロード完了済みの場合
      if (this.getCurPagerFragment() is AbstractBSBaseFragment) {
        val fragment = this.getCurPagerFragment() as AbstractBSBaseFragment
        if ((BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookTitleModel.status)) {
          // If the current shelf fragment still holds download info for this content, the touch is
          // ignored.
          val downLoadInfo = fragment.getDownloadInfoByContentsID(bookTitleModel.contentsID)
          if (downLoadInfo != null) {
            //ダウンロード中の場合は処理終了
            return false
          }
        }
      }
      var currentSampleFileLastModified: Long? = null
      var sampleFileLastModified: Long? = null
      var currentSampleFileFormatType: EbookFormat
      val SUSHI = EbookFormat.UNDEFINED
      var sampleDownloadFileFormatType: EbookFormat? = null
      var oldSampleRedownloadAlertStatus: Int
      //サンプルフラグをチェック
      if (bookTitleModel.sampleDownloadFileFormatType != SUSHI) { //sampleFileDownloadedFormatUnknownFlag
        currentSampleFileLastModified = bookTitleModel.currentSampleFileLastModified
        sampleFileLastModified = bookTitleModel.sampleDownloadFileLastModified
        currentSampleFileFormatType = bookTitleModel.currentSampleFileFormatType
        sampleDownloadFileFormatType = bookTitleModel.sampleDownloadFileFormatType
        oldSampleRedownloadAlertStatus = bookTitleModel.sampleFileRedownloadAlertStatus
      } else {
        currentSampleFileLastModified = bookTitleModel.currentFileLastModified
        sampleFileLastModified = bookTitleModel.downloadFileLastModified
        currentSampleFileFormatType = bookTitleModel.currentFileFormatType
        sampleDownloadFileFormatType = bookTitleModel.downloadFileFormatType
        oldSampleRedownloadAlertStatus = bookTitleModel.fileRedownloadAlertStatus
      }
      // The dialog is raised only when all of the following hold: both dates and both formats are
      // known, no alert was recorded (status 0), and no format-change dialog has been raised yet.
      // In addition, either the current file is newer than the download, or the dates are equal
      // and the formats differ.
      if (((currentSampleFileLastModified != null) && (sampleFileLastModified != null) && (currentSampleFileFormatType != SUSHI) && (sampleDownloadFileFormatType != SUSHI) && (oldSampleRedownloadAlertStatus == 0) && ((currentSampleFileLastModified > sampleFileLastModified) || ((currentSampleFileLastModified == sampleFileLastModified) && (currentSampleFileFormatType != sampleDownloadFileFormatType))) && !this.isFormatChangeDialog)) {
        //サンプル更新dialog表示
        this.isFormatChangeDialog = true
        if ((mConfirmDialog != null) && mConfirmDialog!!.dialog.isShowing) {
          return false
        }
        // Each dialog button gets its own listener, and all three carry the same book, view and
        // shelf ID to onClickFormatChangeDialog.
        val formatChangeListener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val listener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val cancelListener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val sync = this.isSendViewerShelf(bookTitleModel.titleID)
        val extra = android.support.v4.media.session.a_2.M(sync, 2131820825, bookTitleModel)
        mConfirmDialog = android.support.v4.media.session.a_2.x(this, 2131820824, this.getString(2131820825), 2131820828, 2131820827, 2131820826, formatChangeListener, listener, cancelListener, false, extra)
        return false
      }
    }
    // This returns true only when the thumbnail touch is passed on; every dialog or ignore path
    // returns false.
    this.onTouchThumbnail(bookTitleModel, touchView, shelfId)
    return true
  }

  /**
   * ロック画面解除処理
   */
  fun unlockScreen() {
    // The reference is dropped after unlock, so a second call does nothing.
    if ((mLockScreen != null) && mLockScreen!!.isShowing) {
      mLockScreen!!.unlock()
      mLockScreen = null
    }
  }

  /**
   * ロック画面解除処理
   */
  fun unlockScreenProgress() {
    if ((mLockScreenFragment != null) && mLockScreenFragment!!.isShowing()) {
      // dismissAllowingStateLoss lets this run after the activity state has been saved, where a
      // plain dismiss would throw.
      mLockScreenFragment!!.dismissAllowingStateLoss()
      mLockScreenFragment = null
    }
  }

  /**
   * UnregisterSyncListener
   */
  fun unregisterSyncListener() {
    // Calling this before a sync task exists does nothing.
    if (mSyncTask != null) {
      mSyncTask!!.unregisterSyncListener()
    }
  }

  /**
   * 本棚状態更新処理
   * @param contentsBookStatus 本の状態
   */
  fun updateBookStatusShelfs(contentsBookStatus: String?) {
    var i = 0
    // The stacked fragments are refreshed first. Group views reload fully through onRefresh, while
    // other shelf fragments update the status and redraw.
    while (i < mFragmentStack!!.size) {
      val fragment = mFragmentStack!!.get(i)
      if (fragment is AbstractBSBaseFragment) {
        if (fragment is GroupViewFragmentBase) {
          fragment.onRefresh()
        } else {
          val mFragment: AbstractBSBaseFragment = fragment

          mFragment.updateBookStatus(contentsBookStatus)
          mFragment.requestNotifyDataSetChanged()
        }
      }
      ++i
    }
    i = 0
    val tabCount = mAdapter!!.getCount()
    // The pager tabs are also walked, but only those for which isRefreshFragment agrees are
    // updated.
    while (i < tabCount) {
      val lFragment = mAdapter!!.getItem(i) as BSFragment?
      if (this.isRefreshFragment(i) && lFragment is AbstractBSBaseFragment) {
        lFragment.updateBookStatus(contentsBookStatus)
        lFragment.requestNotifyDataSetChanged()
      }
      ++i
    }
  }

  /**
   * ダウンロードデータ情報更新
   * @param contentsId コンテンツID
   * @param toShelfId 本棚ID
   */
  fun updateDownLoadContentsShelfId(contentsId: String?, toShelfId: Int) {
    try {
      mDownloadInstance!!.updateShelfId(toShelfId, contentsId)
    } catch (e: DatabaseException) {
      Logger.outException(e)
    } catch (e: ServerException) {
      Logger.outException(e)
    } catch (e: DownloadException) {
      Logger.outException(e)
    }
  }

  /**
   * エラーレポートからエラーコードを取得する
   * @param intErrCode エラーコード
   * @return エラーコード
   */
  fun updateErrorPreferenceCode(intErrCode: Int): Int {
    var tmpErrCode = intErrCode
    // If the given code is not a known error code, the last code recorded by ErrorReporter
    // replaces it. When there is none, the input is returned unchanged.
    if (!ErrorReporter.isErrorCode(tmpErrCode.toString())) {
      val errCode = ErrorReporter.getLastErrorCode()
      if (errCode != null) {
        tmpErrCode = errCode.toInt()
      }
    }
    return tmpErrCode
  }

  /**
   * ダウンロード中のコンテンツの進捗ハンドラへ通知する
   * @param contentsIds コンテンツIDアレイ
   */
  fun updateFormatChanged(contentsIds: ArrayList<String?>?) {
    if (contentsIds != null) {
      for (contentsId in contentsIds) {
        var handler: Handler? = null
        // Only the lookup of the handler is done under the mDownloads lock; the message is built
        // and sent outside it.
        synchronized(mDownloads!!) {
          val lDownLoadCount = mDownloads!!.size
          // Only the first download entry with a matching content ID receives the message.
          for (i in 0..<lDownLoadCount) {
            val item = mDownloads!!.get(i)
            if (contentsId == item.contentsId) {
              handler = item.progressHandler
              break
            }
          }
        }
        if (handler != null) {
          val message = handler!!.obtainMessage()
          val bundle = Bundle()
          bundle.putString("contents_id", contentsId)
          // The byte count is reset to 0 because the format change restarts the progress.
          bundle.putLong("byte", 0L)

          // When the manager has no entry under this key, the queue is searched linearly by
          // bookKey as a fallback.
          val isContainsKey = mDownloadInstance!!.isContainsKey(contentsId)
          var downloadItem: DownloadItem? = null
          if (!isContainsKey) {
            for (i in 0..<mDownloadInstance!!.queueSize) {
              if (contentsId == mDownloadInstance!!.getQueueByIndex(i).bookKey) {
                downloadItem = mDownloadInstance!!.getQueueByIndex(i)
                break
              }
            }
          } else {
            downloadItem = mDownloadInstance!!.getQueueByKey(contentsId)
          }
          // The queued item's target ordinal and progress are sent as the start place and shelf
          // ID.
          if (downloadItem != null) {
            bundle.putInt("download_start_place", downloadItem!!.target.ordinal)
            bundle.putInt("download_shelf_id", downloadItem!!.progress)
          } else {
            // queue have no item.
            bundle.putInt("download_start_place", ShelfKind.SHELF.ordinal)
            try {
              bundle.putInt("download_shelf_id", mShelfInstance!!.findNormalShelfId(contentsId))
            } catch (e: DatabaseException) {
              Logger.outException(e)
            }
          }
          message.setData(bundle)
          handler!!.sendMessage(message)
        }
      }
    }
  }

  /**
   * シェルフの更新
   * @param shelfId 更新したい本棚ID
   */
  fun updateShelfRequest(shelfId: Int?) {
    // Only the first fragment that needs updating is refreshed, and stacked fragments take
    // priority over pager tabs.
    for (i in mFragmentStack!!.indices) {
      val f = mFragmentStack!!.get(i)
      if (this.isNeedUpdate(f, shelfId)) {
        f.onRefresh()
        return
      }
    }

    var i = 0
    val tabCount = mAdapter!!.getCount()
    while (i < tabCount) {
      val f = mAdapter!!.getItem(i) as BSFragment?
      if (this.isNeedUpdate(f, shelfId)) {
        f!!.onRefresh()
        return
      }
      ++i
    }
  }

  /**
   * シェルフ同期タスク
   */
  inner class ShelfSyncTask : StoreSyncListener.Stub() {
    private val syncRepository: SyncRepository = android.support.v4.media.session.a_2.L(SyncRepository::class.java) as SyncRepository

    //同期の状態
    private var mState = 0

    //同期のトリガー
    private var mTrigger = 0

    //次の同期のトリガー
    private var mNextTrigger = 0

    //同期方法
    private var mSyncMethod = 0

    private var mNotification: NotificationModel? = null

    //レスポンスフラグ成功時のビットマスク
    private var mRespBit = 0

    //プログレスの表示・非表示
    private var mShowDialog = true

    private var mIsRebuild = false

    //リカバリーの可否
    private var mRecoveryMode = 0

    private var mRequestContext: ApiRequest? = null

    //シェルフリビジョン文字列配列
    private var mShelfRevision: Array<String?>? = null

    //同期結果
    private var mSyncResult = 0

    private var mNeedHistory = false

    //おすすめ取得
    private var mNeedRecommend = false

    private var mUpdateOblaVel = false

    private var mStore: BookApi? = null

    private var mHistoryCount: String? = null

    private var mRecentPref: ReadingHistory? = null

    private var mRecommendPref: RecommendRequest? = null

    private var mSawNoticeIds: ArrayList<String?>? = null

    private var mRefreshOnly = false

    /**
     * 開始
     * @param trigger 同期のトリガー
     */
    fun start(trigger: Int): Boolean {
      return this.start(trigger, true)
    }

  }

  enum class STATUS {
    /** 本棚表示  */
    SHELF_VIEW_MODE_SHELF,

    /** リスト表示  */
    SHELF_VIEW_MODE_LIST
  }

  enum class GROUP_ACTION {
    /** 指定なし  */
    DEFAULT,

    /** 開く  */
    OPEN,

    /** 閉じる  */
    CLOSE,

    /** 別のグループを開く  */
    ANOTHER,

    /** ひとつ上のグループへ移動  */
    ANOTHER_SHELF;
  }
}

// シェルフ同期タスクの定数
const val SYNC_NO_NEED: Int = 0

const val SYNC_USE_CLOUD: Int = 1

const val SYNC_USE_DEVICE: Int = 2

const val SYNC_BY_CHOICE: Int = 3

const val SYNC_BY_AUTO: Int = 4

const val SYNC_BY_UPDATE_DB: Int = 5

/** 状態 Default  */
const val STATE_DEFAULT: Int = 0

/** 状態 Notification  */
const val STATE_NOTIFICATION: Int = 1

/** 状態 Inquiry  */
const val STATE_SYNC_INQUIRY: Int = 2

/** 状態 Synchronizing  */
const val STATE_SYNCHRONIZE: Int = 3

/** 状態 Get Recommend and Freereading  */
const val STATE_GET_RECOMMEND_FREEREADING: Int = 4

/** 状態 Confirm  */
const val STATE_CONFIRM: Int = 5

/** 状態 Inquiry Suspend  */
const val STATE_SYNC_SUSPEND_INQUIRY: Int = 6

/** 状態 Synchronize Suspend  */
const val STATE_SUSPEND_SYNCHRONIZE: Int = 7

/** 状態 End  */
const val STATE_SYNC_END: Int = 8

/** 状態 Inquiry Suspend No Toast  */
const val STATE_SYNC_SUSPEND_INQUIRY_NO_TOAST: Int = 9

/** 状態 Synchronize Suspend No Toast  */
const val STATE_SUSPEND_SYNCHRONIZE_NO_TOAST: Int = 10

const val STATE_SYNC_BY_UPDATE_RECENTLY_READ: Int = 11

const val STATE_SYNC_BY_DELETE_RECENTLY_READ: Int = 12

/** 状態 End No Toast  */
const val STATE_SYNC_END_NO_TOAST: Int = 13

/** 状態 End Error  */
const val STATE_SYNC_END_ERROR: Int = 14

/** 状態 End  */
const val STATE_SYNC_END_RECENTLY_READ: Int = 15

/** 状態 DELETE END  */
const val STATE_SYNC_END_DELETE_RECENTLY_READ: Int = 16

/** トリガー Default  */
const val TRIGGER_DEFAULT: Int = 0

/** トリガー Start  */
const val TRIGGER_START: Int = 1

/** トリガー Menu  */
const val TRIGGER_MENU: Int = 2

/** トリガー Pull  */
const val TRIGGER_PULL: Int = 3

/** トリガー Config  */
const val TRIGGER_CONFIG: Int = 5

/** トリガー End  */
const val TRIGGER_END: Int = 6

/** トリガー FirstBoot  */
const val TRIGGER_FIRST_BOOT: Int = 7

/** トリガー AccountChanged  */
const val TRIGGER_ACOUNT_CHANGED: Int = 8

/** トリガー ConnectErrButton  */
const val TRIGGER_CONNECT_ERR_BUTTON: Int = 9

/** トリガー ContentsAcquisition  */
const val TRIGGER_CONTENTS_ACQUISITION: Int = 10

/** トリガー PowerSuspend  */
const val TRIGGER_POWER_SUSPEND: Int = 11

const val TRIGGER_UPDATE_RECENTLY_READ: Int = 12

const val TRIGGER_DELETE_RECENTLY_READ: Int = 13

/** トリガー ReSync  */
const val TRIGGER_RESYNC: Int = 14

/** 正常  */
const val RESULT_SUCCESS: Int = 0

/** キャンセル  */
const val RESULT_CANCEL: Int = 1

/** エラー  */
const val RESULT_FAIL: Int = 2

/**
 * The RESP values 1, 2 and 4 are distinct bits, so they can be combined in mRespBit; for example,
 * sync plus recommend gives 5.
 */
private const val RESP_DEFAULT = 0

private const val RESP_SYNC = 1

private const val RESP_FREEREADING = 2

private const val RESP_RECOMMEND = 4

private const val RESP_FAIL_SHIFT = 3

/** Latest Version  */
private const val LATEST_VER = "0"

/** Upateable level 0 : Force  */
private const val UPDATE_LV_FORCE = "0"

/** Upateable level 1 : Warning  */
private const val UPDATE_LV_WARNING = "1"

/** Upateable level 2 : Any  */
private const val UPDATE_LV_ANY = "2"
