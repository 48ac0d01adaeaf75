package jp.telbevo.reader.shelf

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

import base.ActivityContext
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import common.FormatChangeClickListener
import app.storage.MarlinManager
import app.storage.PreferenceKey
import app.storage.ReaderModel
import app.storage.ShelfKind
import app.storage.StoreApi
import app.dialog.CommonDialog
import app.dialog.ShareDialogFragment
import errors.ErrorReporter
import exception.ApiException
import exception.DatabaseException
import format.FileFormatType
import app.startup.ShelfOrigin
import app.ui.events.RunnableDispatcher
import toast.ToastManager
import app.prefs.AccountInfo
import app.prefs.SocialShareState
import app.display.DeviceUtil
import app.display.Logger2
import app.afterreading.AfterReadingLauncher
import app.afterreading.OpenAnimationListener
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerTransitionType
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookShelfModel
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.UserPropertyModel
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView
import jp.telbevo.reader.worker.FileDeleteWorker

import java.io.IOException

class BSFragmentActivity : ActivityContext()
    , OnPageMoveListener
    , ViewerAnimationListener
    , OnEventsFromFragmentListener {

    protected var mBinBFormatChangeConfirmDialog: CommonDialog? = null

    private var mPrimary: ShelfOrigin? = null

    private lateinit var mShelfInstance: BookDatabase
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOrderGroup: String? = null
    private var mOpenDlContents: String? = null
    private var mCurrentShelfIdx: Int = 0

    private fun handleSocialShareUser(u: UserPropertyModel?) {
        if (u == null) return
        val s = SocialShareState.getInstance()
        //まだロードされてないなら
        if (!s.loaded) {
            val pref = BLPreferenceManager.getInstance()
            s.nextChallenge = pref.getInt("social_next_challenge", 0, PreferenceKey.SOCIAL_SHARE_PREFERNCE)
            s.socialShareOn = pref.getBoolean("social_share_on", false, PreferenceKey.SOCIAL_SHARE_PREFERNCE)
            s.loaded = true
        }
        val prev = s.nextChallenge
        // If nextChallenge is not a number the whole update is dropped, and the stored state is
        // left untouched.
        val next = try {
            u.nextChallenge.toInt()
        } catch (e: Exception) {
            Logger2.error(e)
            return
        }
        val detail = try {
            val m = ReaderModel()
            // The product looked up is for the previous challenge count, not the new one, and that
            // same count is put in the dialog.
            val result = StoreApi.getInstance().fetchNthProductDetail(m, prev.toString())
            if (m.hasError) {
                val response = m.response
                if (response != null) {
                    ErrorReporter.handleErrorCode(response.errorCode)
                }
                return
            }
            result
        } catch (e: ApiException) {
            Logger2.error(e)
            return
        } catch (e: IOException) {
            Logger2.error(e)
            return
        }
        // Java の String.trim() と同じく制御文字と空白を除去
        val name = detail.contentsName.trim { it <= ' ' }
        val id = try {
            mShelfInstance.queryBookTitle(detail.titleID,detail.volume,0,false).shelfID
        } catch (e: DatabaseException) {
            Logger2.error(e)
            return
        }

        // State is saved only after the API and DB lookups succeed; any failure above returns with
        // the old counter still kept.
        s.socialShareOn = false
        s.nextChallenge = next
        s.save()

        // The share dialog is shown only if the title's shelf still exists, but the counter has
        // been advanced either way.
        if (ShelfInfo.getInstance().existAllShelf(id)) {
            val reviewUrl = createReviewUrl(detail.titleID, detail.volume)
            val user = AccountInfo.getUserId()
            val share = ShareDialogFragment()
            val args = Bundle()
            args.putInt(ShareDialogFragment.countKey, prev)
            args.putString(ShareDialogFragment.titleKey, name)
            args.putString(ShareDialogFragment.urlKey, reviewUrl)
            args.putString(ShareDialogFragment.userKey, user)
            share.arguments = args
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            // commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of
            // losing the dialog if state is restored.
            ft.add(0, share, null)
            ft.commitAllowingStateLoss()
        }
    }

    //--------------------------------------------------
    // ダウンロード情報の共有情報群
    //--------------------------------------------------
    protected lateinit var mDownloads: ArrayList<DownloadInfo>
    protected var mDownloadTotalSize: Long = 0
    protected lateinit var mDownloadBooks: ArrayList<BookTitleModel>
    protected lateinit var mDownloadShelfId: ArrayList<Int>
    protected lateinit var mDownloadingFileSize: ArrayList<Long>

    /**
     * ダウンロード中のContentsIdとShelfIdを管理しているダウンロード一覧のShelfIdを更新する
     */
    private fun updateDownloadShelfId() {
        // Locking on the list keeps other users of mDownloads from changing it during the loop;
        // the first DB error stops all further updates.
        synchronized(mDownloads) {
            for (info in mDownloads) {
                try {
                    val shelfId = BookDatabase.getInstance().findNormalShelfId(info.contentsId)
                    updateDownLoadContentsShelfId(info.contentsId, shelfId)
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                    break
                }
            }
        }
    }

    private fun runUpdateDownloadBooksShelfOnly() {
        updateHomeBooks(3)
    }

    private fun runUpdateHistoryFreeReadOnly() {
        updateHomeBooks(4)
    }

    //--------------------------------------------------
    // ダイアログ
    //--------------------------------------------------
    private var mPostNoticeDialogRunnable: Runnable? = null

    private fun onErrorMaxContentsClick(di: DialogInterface?, position: Int) {
        if (di != null) {
            di.dismiss()
        }
    }

    private fun onForcedTerminationClick(di: DialogInterface?, position: Int) {
        if (MarlinManager.getInstance().isResetState) {
            //リセット状態なら終了
            finish()
            val intent = Intent(
                com.google.android.gms.internal.measurement.a_2.r(this, StringBuilder(), "endapp")
            )
            intent.putExtra("endapptrue", true)
            sendBroadcast(intent)
        }
    }

    private fun onMultipleDownloadConfirm(di: DialogInterface?, position: Int) {
        requestDownload(
            mDownloadShelfId, mDownloadBooks, mDownloadTotalSize, mDownloadingFileSize, ShelfKind.SHELF
        )
    }

    private fun onBookmarkMarkerClick(di: DialogInterface?, position: Int) {
    }

    private fun runTryOpenOrUpdateBinBContents(launcher: AfterReadingLauncher, v: View?,
                                               vt: ViewerTransitionType, book: BookTitleModel,
                                               len: Int, isNotBinBFormatContents: Boolean?,
                                               e: Throwable?
    ) {
        runOnUiThread {
            // This runs later on the UI thread, so the activity may already be closing; touching
            // views or dialogs then is skipped.
            if (isDestroyed || isFinishing) {
                return@runOnUiThread
            }
            val dialog = mBinBFormatChangeConfirmDialog
            // While a format-change dialog is on screen, further requests are dropped so a second
            // dialog is never stacked on it.
            if (dialog != null && dialog.dialog.isShowing) {
                return@runOnUiThread
            }

            // isNotBinBFormatContents is only read when e is null, and then it must not be null or
            // the !! throws.
            if (e == null && isNotBinBFormatContents!!) {
                val listener = FormatChangeClickListener(this, book, v, len)
                val msg = getString(2131821259)
                mBinBFormatChangeConfirmDialog = CommonDialog(
                    this, 2131820824, msg,
                    2131820826, 2131821277,
                    listener, null, false
                )
            } else {
                val model = launcher.bookModel
                Logger2.trace()
                val context = launcher.context
                if (!DeviceUtil.isNetworkConnected(context)) {
                    android.support.v4.media.session.a_2.y(
                        context, 2131820756, context.getString(2131820743),
                        2131820625, false
                    )
                    Logger2.trace()
                } else {
                    Logger2.trace()
                    if (model.currentFileFormatType == FileFormatType.DOTBOOK) {
                        //WorkManagerで削除
                        val contentId = model.contentsID
                        // The worker takes an array of IDs under this key even though a single
                        // content is deleted here.
                        val data = workDataOf("KEY_CONTENTS_IDS" to arrayOf(contentId))
                        val request = OneTimeWorkRequest.Builder(FileDeleteWorker::class.java)
                            .setInputData(data)
                            .build()
                        WorkManager.getInstance(context).enqueue(request)
                    }
                    launcher.listener = this
                    if (vt == ViewerTransitionType.STORE ||
                        vt == ViewerTransitionType.STORE_SELECT_VIEWER
                    ) {
                        Thread(RunnableDispatcher(launcher, 24)).start()
                    } else {
                        // In AUTO mode, a cached cover decoded from the image URL replaces the
                        // passed view; if the cache misses, the original view is used.
                        var v = v as ImageView?
                        if (vt == ViewerTransitionType.AUTO) {
                            val url = model.imageURL
                            // 画像URLの前後の空白を除去
                            val urlconv = url.trim()
                            val bm = ThumbnailUtil.decodeDiskCache(urlconv)
                            if (bm != null) {
                                // デコードした画像を表示するImageViewを作成
                                val iv = ImageView(context)
                                iv.setImageBitmap(bm)
                                v = iv
                            }
                        }

                        // The thread is stored on the launcher instead of started here, so the
                        // viewer is not opened until the animation listener acts.
                        val t = Thread(RunnableDispatcher(launcher, 24))
                        launcher.thread = t
                        if (vt != ViewerTransitionType.NONE && v != null) {
                            val r = Rect()

                            // アニメーションのセット
                            val animation = AnimationSet(true)

                            val act = context as Activity
                            val l = act.findViewById<LinearLayout>(R.id.viewer_layout)
                            val w = l.measuredWidth
                            val h = l.measuredHeight

                            l.getGlobalVisibleRect(r)
                            val displayHeight =
                                DeviceUtil.getDisplaySize(false, act).height
                            val offset = r.top

                            when (vt) {
                                ViewerTransitionType.TOUCH -> {

                                    // サムネイルのコピーを作る
                                    val vw = v.measuredWidth
                                    val vh = v.measuredHeight
                                    val d = v.drawable
                                    val iv = ThumbnailView(context)
                                    iv.setLayoutParams(
                                        FrameLayout.LayoutParams(
                                            vw - v.paddingLeft - v.paddingRight,
                                            vh - v.paddingTop - v.paddingBottom
                                        )
                                    )
                                    iv.setPadding(
                                        v.paddingLeft, v.paddingTop, v.paddingRight,
                                        v.paddingBottom
                                    )
                                    if (v is ThumbnailView) {
                                        iv.setBookShadowSize((v as ThumbnailView).getBookShadowSize())
                                    }
                                    iv.setScaleType(v.scaleType)
                                    iv.setImageDrawable(d)
                                    val location = Rect()
                                    v.getGlobalVisibleRect(location)
                                    // Half the horizontal padding is taken off the visible left
                                    // edge, because the copy's width excludes padding but
                                    // setPadding puts it back.
                                    val pl = location.left - (v.paddingLeft + v.paddingRight) / 2
                                    // v.getScaleType() で Position Y をずらす
                                    var py = 0
                                    if (v.scaleType == ImageView.ScaleType.FIT_END && d != null) {
                                        // Integer division runs before toFloat, so both factors
                                        // are whole-number ratios; e.g. width 150 with drawable
                                        // width 100 gives 1.0, not 1.5.
                                        val cx = (v.layoutParams.width / d.intrinsicWidth).toFloat()
                                        val cy = (v.layoutParams.height / d.intrinsicHeight).toFloat()
                                        if (cx <= cy) {
                                            py = (v.paddingTop + v.paddingBottom) / 2
                                            if (py + d.intrinsicHeight > v.layoutParams.height) {
                                                // The height difference is halved with integer
                                                // division before Math.ceil, so the ceil has no
                                                // effect; e.g. (99 - 120) / 2 is -10, and the result
                                                // stays -10.
                                                py = Math.ceil(((v.layoutParams.height - d.intrinsicHeight) / 2).toDouble()).toInt()
                                            }
                                        }
                                    }
                                    // The thumbnail's top is made relative to viewer_layout by
                                    // subtracting that layout's own top; e.g. a thumbnail at 600
                                    // with the layout at 100 gives 500 before py is added.
                                    var pt = location.top - offset + py // py値(微調整用)を加算
                                    // Clamp so the copied thumbnail's bottom never passes the
                                    // layout's bottom; e.g. h 1200 and vh 300 cap pt at 900.
                                    if (pt > h - vh) {
                                        pt = h - vh
                                    }
                                    l.setPadding(pl, pt, 0, 0)
                                    l.addView(iv)
                                    // The scale makes the thumbnail's height grow to the screen
                                    // height below the layout's top; e.g. display 1920, offset 120
                                    // and vh 300 give 6.0.
                                    val sc = (displayHeight - offset) / vh.toFloat()
                                    val scale1 = ScaleAnimation(
                                        1.0f, sc.toFloat(),  //Start and end values for the X axis scaling
                                        1.0f, sc.toFloat(),  //Start and end values for the Y axis scaling
                                        Animation.ABSOLUTE, (pl + vw / 2).toFloat(),  //Pivot point of X scaling
                                        Animation.ABSOLUTE, (pt + vh / 2).toFloat()
                                    ) //Pivot point of Y scaling
                                    // Moves the thumbnail's centre to the layout's centre while
                                    // scale1 grows it around its own centre; both run together in
                                    // the shared AnimationSet.
                                    val scale2 = TranslateAnimation(
                                        0.0f, (w / 2 - pl - vw / 2).toFloat(),
                                        0.0f, (h / 2 - pt - vh / 2).toFloat()
                                    )
                                    animation.addAnimation(scale1)
                                    animation.addAnimation(scale2)
                                }
                                else -> {
                                    val vm = ImageView(context)
                                    vm.setImageDrawable(v.drawable)
                                    vm.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    // The non-TOUCH path places and scales by the drawable's
                                    // minimum size, not the view's measured size, so a view made
                                    // in the AUTO branch that was never laid out still gets a
                                    // position.
                                    val dh = v.drawable.minimumHeight
                                    val pl = w / 2 - v.drawable.minimumWidth / 2
                                    val pt = h / 2 - dh / 2
                                    l.setPadding(pl, pt, 0, 0)
                                    l.addView(vm)
                                    // The scale runs from 0.1 up to screen height divided by
                                    // drawable height around its own centre; e.g. screen 1920,
                                    // offset 120 and drawable 400 give 4.5.
                                    val sc = (displayHeight - offset) / dh.toFloat()
                                    val scale1 = ScaleAnimation(
                                        0.1f, sc.toFloat(), 0.1f, sc.toFloat(),
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f)
                                    animation.addAnimation(scale1)
                                }
                            }
                            animation.duration = 500
                            animation.fillAfter = true
                            l.animation = animation
                            l.bringToFront()
                        }

                        val alpha = AlphaAnimation(0.0f, 1.0f)
                        alpha.duration = 500
                        if (vt != ViewerTransitionType.NONE) {
                            // With a transition, the fade-in waits 200 ms so the cover animation
                            // is seen first; with NONE it starts at once.
                            alpha.startOffset = 200
                        }
                        alpha.fillAfter = true
                        alpha.setAnimationListener(OpenAnimationListener(launcher, 0))
                        val activity = context as Activity
                        val infoModel = activity.findViewById<LinearLayout>(R.id.contents_layout)
                        infoModel.startAnimation(alpha)
                        infoModel.visibility = View.VISIBLE
                        infoModel.bringToFront()
                        if (v != null) {
                            // Clearing the drawable drops this view's hold on the bitmap now shown
                            // by the copy or the animated view.
                            v.setImageDrawable(null) // 表示中のBitmapの参照をなくす
                        }
                    }
                }
            }
        }
    }

    private fun moveDownLoadShelf(): Boolean {
        try {
            val dao = BookDatabase.getInstance()
            var isFree = mPrimary == ShelfOrigin.SAMPLE_SHELF
                || mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER
            val titleId = mTitleID
            val volNo = mVolNo
            if (titleId != null && volNo != null) {
                var sm = dao.getShelfForTitleVolume(titleId, volNo, isFree)
                val nextShelfId = sm.id
                // The result is a pager index, not a shelf ID; the free-reading and recommend
                // paths always go to index 1.
                mCurrentShelfIdx = if (isPrimaryFreeReading()) {
                    1
                } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) { //おすすめ本からの場合
                    1
                } else if (nextShelfId != 0) {
                    // A kept title shows a toast and clears mPrimary, so the same move is not
                    // tried again; false tells the caller no shelf change was made.
                    if (dao.isKept(mTitleID!!, mVolNo!!)) {
                        ToastManager.getInstance().show(getString(2131820655), false,
                            4000)
                        if (mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER) {
                            restructShelfFragment(true)
                        }
                        mPrimary = ShelfOrigin.NONE
                        return false
                    }
                    ShelfInfo.getInstance().getPositionByShelfId(sm.id)
                } else if (mPrimary == ShelfOrigin.SAMPLE_SHELF
                    || mPrimary == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER) {
                    ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance()
                        .getSampleShelfId())
                } else {
                    ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance()
                        .getDefaultShelfId())
                }
                changeShelfFragment(mCurrentShelfIdx)
                val bsf = getCurFragment()
                bsf!!.onActive(4)
                return true
            }
            return false
        } catch (e: DatabaseException) {
            Logger2.error(e)
        }
        return true
    }

    private fun moveMultipleDownloadShelf(id: List<String>?) {
        val bsf = getCurFragment()
        var shelfId: Int
        // The default shelf is the fallback; if any title is on it, the search stops and the
        // default shelf wins.
        shelfId = ShelfInfo.getInstance().getDefaultShelfId()
        if (id == null) {
            return
        }
        var orderShelf: BookShelfModel? = null
        for (titleId in id) {
            try {
                val nextShelfId = mShelfInstance.findNormalShelfId(titleId)
                if (ShelfInfo.getInstance().getDefaultShelfId() == nextShelfId) {
                    shelfId = ShelfInfo.getInstance().getDefaultShelfId()
                    break
                }
                val nextIx = ShelfInfo.getInstance().getCurrShelfIdxFromID(nextShelfId)
                val nextShelf =
                    ShelfInfo.getInstance().getAllShelfList()[nextIx] as BookShelfModel?

                // SHELF_TYPE_NORMALの棚判別
                if (nextShelf != null && nextShelf.attribute == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL) {
                    // Among normal shelves, the one with the lowest userListOrder is chosen, so
                    // the first in the user's order is shown.
                    if (orderShelf == null
                        || nextShelf.userListOrder < orderShelf.userListOrder) {
                        orderShelf = nextShelf
                        shelfId = nextShelf.id
                    }
                }
            } catch (e: DatabaseException) {
                // A title whose lookup fails is skipped; the rest are still checked.
                Logger2.error(e)
            }
        }
        if (bsf != null) {
            // Fragments stacked outside the pager are removed first so the shelf change is
            // visible.
            if (!bsf.isPager()) {
                RemoveAllStackedFragment()
            }
        }
        changeShelfFragment(ShelfInfo.getInstance().getPositionByShelfId(shelfId))
    }
}
