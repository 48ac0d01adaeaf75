/*
 * Builds the reader's Android dialogs for display and device settings, marker memos, deletions and
 * errors, and shows short confirmation toasts. Most settings dialogs wrap a single-choice list
 * from createCheckListDialog. Their click handler turns the tapped position into a value, writes
 * it through the book-config DAO from DaoFactory, tells the optional listener, shows a toast
 * through showNotifyDialog and then dismisses the dialog. Any exception in that handler goes to
 * XmdfUIBase.onXmdfException with the caller's error listener. The marker dialogs store nothing:
 * they pass button presses and back-key cancels to caller callbacks. The static _toast field and
 * ToastFactory.lastToast let each new toast cancel the one before it.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import app.alert.AlertDialogFactory;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookConfig;
import jp.co.welrirel.android.xmdfBook.data.ViewerData;

import toast.ui.ToastFactory;

/**
 * 
 * 汎用ライブラリのxmdfAppのダイアログ制御ユーティリティーです。
 */
public class DialogUtil {

    /** 表示領域の横幅に対する入力欄の幅の割合. */
    private static final double VIEW_DISPLAY_RATE = 0.5;

    /**
     * 文字色設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnColorChangedListener {
        /**
         * 文字色設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param color 選択された色の値
         */
        public void onColorChanged(int color);
    }

    /**
     * カラムフラグ設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnColumnChangedListener {
        /**
         * カラム設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param flag カラム設定値
         */
        public void onColumnChanged(int flag);
    }

    /**
     * 横書き縦書き切替え設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnDirectionChangedListener {
        /**
         * 横書き縦書き切替ダイアログでOKボタンが押された場合に呼び出されます。
         * @param dirFlag 選択された表示方向
         */
        public void onDirectionChanged(boolean dirFlag);
    }

    /**
     * しおりジャンプ設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnBookMarkJumpedListener {
        /**
         * しおりジャンプダイアログでOKボタンが押された場合に呼び出されます。
         * @param value 選択されたしおりジャンプ種別
         */
        public void onBookMarkJumped(int value);
    }

    /**
     * 太字フラグ設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnBoldFlagChangedListener {
        /**
         * 太字設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param flag 選択された太字フラグ
         */
        public void onBoldFlagChanged(boolean flag);
    }

    /**
     * 文字サイズ設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnFontSizeChangedListener {
        /**
         * 文字サイズ選択ダイアログでOKボタン押下後に呼ばれます。
         * @param fontSize 選択された文字サイズ
         */
        public void onFontSizeChanged(int fontSize);
    }

    /**
     * ライトの点灯設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnBackLightChangedListener {
        /**
         * ライトの点灯設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param backLightFlag 点灯フラグ
         */
        public void onBackLightChanged(boolean backLightFlag);
    }

    /**
     * バイブの設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnVibeChangedListener {
        /**
         * バイブの有効／無効切替え設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param vibeFlag 有効／無効
         */
        public void onVibeChanged(boolean vibeFlag);
    }

    /**
     * 拡大率選択ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnMagnifyRateChangedListener {
        /**
         * 拡大率設定ダイアログでOKボタンが押された場合に呼び出されます。
         * @param magifyValue 選択された拡大率
         */
        public void onMagnifyRateChanged(int magifyValue);
    }

    /**
     * 見開き選択設定ダイアログでの設定変更通知インターフェイスです。
     */
    public interface OnHorizontalFitChangedListener {
        /**
         * 見開き設定ダイアログでOKボタンが押された場合に呼び出されます。
         *
         * @param layout 選択された見開き設定フラグ
         */
        public void onHorizontalFitChanged(boolean layout);
    }

    /**
     * マーカーメモ登録完了ボタン処理コールバック
     */
    public interface OnMarkerMemoFuncListener {
        /**
         * マーカーメモ登録完了ボタン押下コールバックメソッド.
         * @param aMarkerMemo 戻る押下前のメモ内容
         * @param aInMemoStr 入力されたメモ内容
         */
        public void onMarkerMemoRegister(String aMarkerMemo, String aInMemoStr);
    }

    /**
     * マーカーメモダイアログ戻るボタン処理コールバック
     */
    public interface OnMarkerMemoCancelFuncListener {
        /**
         * マーカーメモダイアログ戻るボタン押下時
         * 編集状態によってダイアログを閉じるかどうか判断する為値を提供します.
         * @param isEdit  入力テキスト編集あり：true 入力テキスト編集無し：false
         */
        public void onMarkerMemoCanceler(boolean isEdit, String aMemo);
    }

    /**
     * マーカーメモダイアログ登録エラー処理コールバック
     */
    public interface OnMarkerErrorListener {
        /**
         * マーカーメモエラーダイアログ閉じる処理.
         */
        public void onMarkerMemoErrorClosed(String aMemo);
    }

    /**
     * マーカーバージョン変更ダイアログON処理コールバック
     */
    public interface OnOldMarkerMemoDeleteListener {
        /**
         * マーカーバージョン変更ダイアログON時処理
         * @param registMarker 新規登録マーカーオブジェクト
         * @param deleteList 既存マーカーリスト
         */
         public void onOldMarkerDelete(MarkerModel registMarker, ArrayList<MarkerModel> deleteList);
    }

    /**
     * マーカーバージョン変更ダイアログ終了キャンセル処理コールバック
     */
    public interface OnOldMarkerMemoDeleteCancelListener {
        /**
         * マーカーバージョン変更ダイアログキャンセル時処理.
         */
        public void onOldMarkerDeleteCancel();
    }

    /**
     * マーカー・しおり削除確認ダイアログ削除ボタン押下処理コールバック
     */
    public interface OnMarkerMemoDeleteFuncListener {
        /**
         * マーカーメモ削除ダイアログ削除ボタン押下コールバックメソッド.
         */
        public void onMarkerMemoDeleteRegister();
    }

    /**
     * マーカー・しおり削除確認ダイアログキャンセル押下処理コールバック
     */
    public interface OnMarkerMemoDeleteCancelFuncListener {
        /**
         * マーカーメモ削除ダイアログキャンセル押下コールバックメソッド.
         */
        public void onMarkerMemoDeleteCanceler();
    }

    /** トースト. */
    private static Toast _toast;

    /** 
     * 編集を含むダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param editText 編集エリア
     * @param listener OKが押下された場合に呼ばれるリスナにセットするリスナー
     * @param okButton OKボタン用文字列を指定します
     * @param canelButton キャンセルボタン用文字列を指定します
     * @return ダイアログ
     */
    public static Dialog createInputDialog(Context context,
                                           EditText editText,
                                           DialogInterface.OnClickListener listener,
                                           int okButton,
                                           int canelButton) {

        // Passes cancelable true and a null cancel listener, so the back key closes the dialog
        // with no cancel callback. The one click listener serves both buttons, so the caller must
        // check the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE) to tell OK from cancel.
        return createInputDialog(
            context, editText, listener, okButton, canelButton, true, null);
    }

    /** 
     * 編集を含むダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param editText 編集エリア
     * @param listener OKが押下された場合に呼ばれるリスナにセットするリスナー
     * @param okButton OKボタン用文字列を指定します
     * @param canelButton キャンセルボタン用文字列を指定します
     * @param isCancelable ダイアログのキャンセルを有効にするか無効にするか指定
     * @param cancelListener キャンセルが押下された場合に通知されるリスナー。不要な場合はnullを指定。
     * @return ダイアログ
     */
    public static Dialog createInputDialog(Context context,
                                           EditText editText,
                                           DialogInterface.OnClickListener listener,
                                           int okButton,
                                           int canelButton,
                                           boolean isCancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        // 編集エリアの幅を表示領域の横幅に応じて、設定する
        if (editText != null) {
            // Sizing runs only when an EditText is given. The width comes from the right edge of
            // the window's visible display frame, not from the view's own width, so it scales with
            // the screen.
            Rect frame = new Rect();
            // The frame is filled in place. Taking frame.right instead of frame.width() means a
            // frame that starts at x=0 counts as the full usable width.
            editText.getWindowVisibleDisplayFrame(frame);
            // The cast truncates. For example, frame.right 1081 gives 1081 × 0.5 = 540.5, which
            // becomes 540 pixels. A right edge of 0 sets the width to 0.
            editText.setWidth((int) (frame.right * VIEW_DISPLAY_RATE));
        }

        // Uses AlertDialogFactory.createBuilder, as the error and marker dialogs do.
        // createCheckListDialog and createListDialog use new AlertDialog.Builder directly.
        Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setView(editText);
        // Both buttons get the same listener, so the resource ids only set the button labels, and
        // the which value is the only way to tell the buttons apart.
        builder.setPositiveButton(okButton, listener);
        builder.setNegativeButton(canelButton, listener);
        // When isCancelable is false the back key does not cancel the dialog, so cancelListener is
        // never called through that path.
        builder.setCancelable(isCancelable);
        // A null cancelListener is accepted and leaves cancelling without a callback.
        builder.setOnCancelListener(cancelListener);
        return builder.create();
    }

    /** 
     * ライトの点灯設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createBackLightChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnBackLightChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Position 0 stores true and position 1 stores false under config key 15. Any other
        // position returns before the write, listener, toast or dismiss, so the dialog stays open
        // unchanged. The caller's listener may be null.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    boolean value = false;
                    // The DAO is fetched before the switch. A failure here therefore reaches the
                    // exception handler even for positions that would have returned early.
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    switch (which) {
                        // 点灯する
                        case 0:
                            value = true;
                            break;
                        // 点灯しない
                        case 1:
                            value = false;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }

                    // The steps run in this order: persist, notify, toast, dismiss. If insert
                    // throws, the listener is not called and the dialog stays open while the
                    // exception goes to onXmdfException.
                    bookConfigDao.insert(15, value);
                    if (listener != null) {
                        listener.onBackLightChanged(value);
                    }
                    // showNotifyDialog catches its own exceptions inside its try block, so a toast
                    // failure there does not stop the dismiss that follows.
                    DialogUtil.showNotifyDialog(context, successMessage);
                    // Tapping a single-choice item does not close an AlertDialog on its own, so
                    // each settings handler dismisses it after the value is stored.
                    inter.dismiss();

                } catch (Exception e) {
                    // Exceptions from the DAO, the listener or the toast all come here. Because
                    // dismiss is skipped, the list stays on screen for the user to try again.
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * 太字フラグ設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createBoldFlagChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnBoldFlagChangedListener listener,
        final OnXmdfExceptionListener actErrListener
        ) {

        // Same flow as the back-light dialog, but under config key 5. Position 0 stores true and
        // position 1 stores false. Other positions return without any side effect.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    boolean value = false;
                    // The DAO lookup happens on every tap, before the position is checked, so a
                    // DAO failure is reported even for an undefined position.
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    switch (which) {
                        // 太字表示する
                        case 0:
                            value = true;
                            break;
                        // 太字表示しない
                        case 1:
                            value = false;
                            break;
                        // 未定義値だったら
                        default:
                            return;
                    }
                    // 太字表示するか
                    bookConfigDao.insert(5, value);

                    if (listener != null) {
                        listener.onBoldFlagChanged(value);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    // Dismiss is reached only after the write, the listener call and the toast all
                    // finish without an exception.
                    inter.dismiss();

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * ブックマークジャンプ設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createBookMarkJumpDialog(
        final Context context,
        int title,
        final int selectItems,
        final OnBookMarkJumpedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Uses a plain item list with no checked state. Nothing is written to the DAO and no toast
        // is shown. The tapped position only picks the code passed to the listener.
        return createListDialog(
            context, title, selectItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    // ジャンプ先の指定
                    int dir;
                    // The positions map to listener values this way: 0 gives 59, 1 gives 60 and 2
                    // gives 61. Any other position returns before the listener is called.
                    switch (which) {
                        case 0:
                            dir = 59;
                            break;
                        case 1:
                            dir = 60;
                            break;
                        case 2:
                            dir = 61;
                            break;
                        // 未定義値だったら
                        default:
                            return;
                    }

                    // A null listener makes a valid tap only dismiss the dialog.
                    if (listener != null) {
                        listener.onBookMarkJumped(dir);
                    }

                    // Dismiss is skipped if the listener throws; the exception is then handed to
                    // onXmdfException.
                    inter.dismiss();
                } catch (Exception e) {
                    // The listener's exceptions are caught here like a DAO error would be, so the
                    // caller's error listener sees them.
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * チェックリストを持つダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param listener リストのアイテムを選択した場合に通知されるリスナー
     * @return ダイアログ
     */
    public static Dialog createCheckListDialog(
        Context context,
        int title,
        int selectItems,
        int checkItem,
        DialogInterface.OnClickListener listener) {

        // Shared base for every settings dialog except the bookmark jump. It has a title and a
        // single-choice list but no buttons, so a dialog closes only through its listener's
        // dismiss or through a back-key cancel.
        AlertDialog.Builder dlgBuil = new AlertDialog.Builder(context);
        // タイトルを付ける。resourceId指定。
        dlgBuil.setTitle(title);
        // 選択肢をつける。resourceId指定。マルチ選択では使用しない
        dlgBuil.setSingleChoiceItems(selectItems, checkItem, listener);
        // ダイアログを生成して、返す
        return dlgBuil.create();
    }

    /** 
     * 文字色設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createColorChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnColorChangedListener listener,
        final OnXmdfExceptionListener actErrListener
        ) {
        // Position 0 selects black, 1 red and 2 green as the text color, stored under config key
        // 12. Other positions return before any write.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    int textColor;
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    // The derived color is also the value handed to the listener, so listeners
                    // receive a Color int, not a list position.
                    switch (which) {
                        // 黒
                        case 0:
                            textColor = Color.BLACK;
                            break;
                        // 赤
                        case 1:
                            textColor = Color.RED;
                            break;
                        // 緑
                        case 2:
                            textColor = Color.GREEN;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }
                    // 文字色
                    bookConfigDao.insert(12, textColor);

                    // 背景色も連動して変化する
                    bookConfigDao.insert(13, ViewerData.getBgColor(textColor));

                    // Two rows were written before this point: text color under key 12 and the
                    // background color from ViewerData.getBgColor under key 13. If the second
                    // insert throws, the first stays stored.
                    if (listener != null) {
                        listener.onColorChanged(textColor);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    inter.dismiss();

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * カラムフラグ設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createColumnChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnColumnChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {
        // Each list position maps to a stored column flag under config key 23: 0→0, 1→255, 2→-255,
        // 3→1, 4→-1. The same value goes to the listener. Positions outside 0–4 return without
        // writing.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    int columnFlag;

                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    // The mapping is fixed here, so the resource array passed as selectItems must
                    // list its five entries in this order.
                    switch (which) {
                        case 0:
                            columnFlag = 0;
                            break;
                        case 1:
                            columnFlag = 255;
                            break;
                        case 2:
                            columnFlag = -255;
                            break;
                        case 3:
                            columnFlag = 1;
                            break;
                        case 4:
                            columnFlag = -1;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }
                    // カラム選択肢
                    bookConfigDao.insert(23, columnFlag);

                    // The listener gets the mapped flag, for example 255 for position 1, not the
                    // position.
                    if (listener != null) {
                        listener.onColumnChanged(columnFlag);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    inter.dismiss();

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * 横書き縦書き切替設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createDirectionChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnDirectionChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Position 0 stores true and position 1 stores false under config key 2. The starting
        // value true is always overwritten before use, because every other position returns early.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    boolean dirFlag = true;

                    // As in the other settings handlers, a DAO lookup failure is reported through
                    // actErrListener and the dialog stays open.
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    switch (which) {
                        // 横書き
                        case 0:
                            dirFlag = true;
                            break;
                        // 縦書き
                        case 1:
                            dirFlag = false;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }
                    // ドキュメント表示方向
                    bookConfigDao.insert(2, dirFlag);

                    if (listener != null) {
                        listener.onDirectionChanged(dirFlag);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    // The dialog closes only after a successful write, notify and toast.
                    inter.dismiss();

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * エラー用ダイアログを生成する.
     * @param context コンテキスト
     * @param title タイトル
     * @param listener テキスト選択時のリスナー
     * @param msgId 使用されない
     */
    public static Dialog createErrorDialog(
        Context context,
        int title,
        DialogInterface.OnClickListener listener,
        int msgId) {

        // msgId is never read, so the dialog shows only a title and one positive button labelled
        // from R.string.rm5000064. Pressing the button calls the listener and closes the dialog.
        AlertDialog.Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);

        alert_dlgBuil.setTitle(title);

        alert_dlgBuil.setPositiveButton(R.string.rm5000064, listener);

        // Back-key cancelling is turned off here, and outside touches are turned off below. That
        // leaves the button, or a dismiss from code, as the only way to close the dialog.
        alert_dlgBuil.setCancelable(false);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * メッセージ文言を表示するエラーダイアログを生成する.
     * @param context コンテキスト
     * @param title タイトル
     * @param msgId エラー内容
     * @param listener テキスト選択時のリスナー
     * @param okButtonId OKボタン名
     * @param isCancelable ダイアログキャンセルができる場合true,falseの場合出来ない
     */
    public static Dialog createErrorDialogWithMessage(
        Context context,
        int title,
        int msgId,
        DialogInterface.OnClickListener listener,
        int okButtonId,
        boolean isCancelable) {

        // Unlike createErrorDialog, this builder sets the message from msgId and lets the caller
        // choose the button label.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);
        alert_dlgBuil.setTitle(title);
        alert_dlgBuil.setMessage(msgId);
        alert_dlgBuil.setPositiveButton(okButtonId, listener);

        // The builder's false is copied into the dialog by create(). The dialog.setCancelable call
        // below then replaces it, so isCancelable decides whether the back key closes the dialog.
        alert_dlgBuil.setCancelable(false);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);
        // No cancel listener is set, so a back-key close allowed by isCancelable gives no
        // callback.
        dialog.setCancelable(isCancelable);

        return dialog;
    }

    /** 
     * 文字サイズ設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createFontSizeChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnFontSizeChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // The five list positions map to the first five entries of FontInfoDef.FONT_SIZE_VALUE.
        // That array must have at least five entries; a shorter one throws on every tap, and the
        // exception goes to actErrListener.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    // 選択肢の位置に対応する文字サイズ
                    int[] fontSizes = new int[5];
                    int[] sizeValues = FontInfoDef.FONT_SIZE_VALUE;
                    fontSizes[0] = sizeValues[0];
                    fontSizes[1] = sizeValues[1];
                    fontSizes[2] = sizeValues[2];
                    fontSizes[3] = sizeValues[3];
                    fontSizes[4] = sizeValues[4];

                    // Only positions 0 to 4 store anything. For example, position 2 stores
                    // FONT_SIZE_VALUE[2] under config key 1 and passes the same size to the
                    // listener. Position 5 or -1 does nothing, and the dialog stays open.
                    if (which >= 0 && 5 > which) {
                        T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                        int fontSize = fontSizes[which];
                        // 文字サイズ
                        bookConfigDao.insert(1, fontSize);

                        if (listener != null) {
                            listener.onFontSizeChanged(fontSize);
                        }
                        DialogUtil.showNotifyDialog(context, successMessage);
                        // Dismiss is inside the range check, so an out-of-range tap leaves the
                        // list open with no toast.
                        inter.dismiss();
                    }

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * 見開き設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createHorizontalFitChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnHorizontalFitChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Position 0 stores true and position 1 stores false under config key 19. Other positions
        // return early with no write and no dismiss.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    boolean value = false;
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    switch (which) {
                        case 0:
                            value = true;
                            break;
                        case 1:
                            value = false;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }

                    // The write happens before the listener is called. If it throws, the listener
                    // is never told of the change.
                    bookConfigDao.insert(19, value);
                    if (listener != null) {
                        listener.onHorizontalFitChanged(value);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    inter.dismiss();

                } catch (Exception e) {
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * リスト表示するダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param listener リストのアイテムを選択した場合に通知されるリスナー
     * @return ダイアログ
     */
    public static Dialog createListDialog(
        Context context,
        int title,
        int selectItems,
        DialogInterface.OnClickListener listener) {

        // Built like createCheckListDialog but with setItems. Items have no radio buttons and no
        // checked state, and updateDisplaySettingChangeDialog's checked-state update is not meant
        // for these lists.
        AlertDialog.Builder dlgBuil = new AlertDialog.Builder(context);
        // タイトルを付ける。resourceId指定。
        dlgBuil.setTitle(title);
        // 選択肢をつける。resourceId指定。マルチ選択では使用しない
        dlgBuil.setItems(selectItems, listener);
        // ダイアログを生成して、返す
        return dlgBuil.create();
    }

    /** 
     * 拡大率設定変更ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createMagnifyRateChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnMagnifyRateChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Positions 0, 1 and 2 store 100, 200 and 300 under config key 10, and the same value goes
        // to the listener. Other positions return without a write.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    int defaultMagnifyRate;
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();

                    // The rate is stored as a whole percentage, so 200 means double size. No
                    // fractional rates are produced here.
                    switch (which) {
                        // 100%
                        case 0:
                            defaultMagnifyRate = 100;
                            break;
                        // 200%
                        case 1:
                            defaultMagnifyRate = 200;
                            break;
                        // 300%
                        case 2:
                            defaultMagnifyRate = 300;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }
                    // 拡大率
                    bookConfigDao.insert(10, defaultMagnifyRate);

                    if (listener != null) {
                        listener.onMagnifyRateChanged(defaultMagnifyRate);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    inter.dismiss();

                } catch (Exception e) { // 上位に返します
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /** 
     * マーカー・しおり削除確認ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param msgId ダイアログのメッセージに使用する
     * @param listener OKボタンが押された場合に通知されるリスナー
     * @param cancelListener キャンセルボタンが押された場合に通知されるリスナー
     * @param dialogCancelListener ダイアログがキャンセルされた場合に通知されるリスナー
     * @return ダイアログ
     */
    public static Dialog createMarkerDeleteDialog(
        Context context,
        int title,
        int msgId,
        DialogInterface.OnClickListener listener,
        DialogInterface.OnClickListener cancelListener,
        DialogInterface.OnCancelListener dialogCancelListener) {

        // Uses the factory builder with a title, a message and OK and cancel buttons labelled from
        // R.string.rm5000064 and R.string.rm5000065.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);

        alert_dlgBuil.setTitle(title);

        alert_dlgBuil.setMessage(msgId);

        alert_dlgBuil.setPositiveButton(R.string.rm5000064, listener);
        // A cancel-button tap calls cancelListener and dismisses the dialog; it does not cancel
        // it. So dialogCancelListener is not called for that tap.
        alert_dlgBuil.setNegativeButton(R.string.rm5000065, cancelListener);

        // The back key cancels the dialog and calls dialogCancelListener. Outside touches are
        // turned off below, so the back key is the only cancel path.
        alert_dlgBuil.setCancelable(true);
        alert_dlgBuil.setOnCancelListener(dialogCancelListener);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * マーカーのエラーダイアログを生成する.
     * @param context コンテキスト
     * @param title タイトル
     * @param msgId エラー内容
     */
    public static Dialog createMarkerErrorDialog(
        Context context,
        int title,
        int msgId) {

        // The positive button has a null listener, so pressing it only closes the dialog. The
        // builder keeps its default cancelable setting, so the back key also closes it. Neither
        // path calls any callback.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);
        alert_dlgBuil.setTitle(title);
        alert_dlgBuil.setMessage(msgId);
        alert_dlgBuil.setPositiveButton(R.string.rm5000064, null);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * マーカーメモ入力ダイアログを生成する.
     * @param aContext コンテキスト
     * @param layoutId メモ入力欄を含むレイアウト
     * @param aMarkerMemo 現在のメモ内容
     * @param isEditFlag 初期の編集状態
     * @param aMarkerMemoFuncListener 登録ボタン処理コールバック
     * @param aMarkerMemoCancelFuncListener 戻るボタン処理コールバック
     */
    public static Dialog createMarkerMemoDialog(
          final Context aContext
        , int layoutId
        , final String aMarkerMemo
        , boolean isEditFlag
        , final OnMarkerMemoFuncListener aMarkerMemoFuncListener
        , final OnMarkerMemoCancelFuncListener aMarkerMemoCancelFuncListener) {

        // 入力テキストが編集されたかどうか
        final boolean[] isEdit = {isEditFlag};

        // isEdit is a one-element array so the anonymous watcher and button listeners can change
        // and read one shared flag, while the local variable itself stays final.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(aContext);
        View view = LayoutInflater.from(aContext).inflate(layoutId, null);
        alert_dlgBuil.setView(view);
        alert_dlgBuil.setTitle(2131820722);

        final EditText memoEdit = (EditText) view.findViewById(2131296886);
        // A null or empty memo leaves whatever text the layout already gives the field.
        if (aMarkerMemo != null && aMarkerMemo.length() > 0) {
            memoEdit.setText(aMarkerMemo);
        }
        // Puts the cursor after the existing text. For example, a memo of "abc" gives selection
        // index 3.
        memoEdit.setSelection(memoEdit.length());
        // The watcher is added after the prefill in setText, so loading the old memo does not mark
        // the field as edited. Only isEditFlag or later typing sets the flag.
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Any change sets the flag, including deleting text or typing back the original,
                // and nothing ever clears it. The flag therefore means "touched", not "different".
                isEdit[0] = true;
            }
        });

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 登録ボタン処理
                ((InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
                // The keyboard is hidden first. The callback then gets the original memo and the
                // input with every newline removed, so "a\nb" arrives as "ab". This listener is
                // called without a null check, so the caller must always supply it.
                aMarkerMemoFuncListener.onMarkerMemoRegister(aMarkerMemo,
                        memoEdit.getText().toString().replace("\n", ""));
            }
        };

        // After the listener returns, the positive button also dismisses the dialog.
        alert_dlgBuil.setPositiveButton(2131820724, listener);

        DialogInterface.OnClickListener cancelListerner = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 戻るボタン処理
                ((InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
                // The cancel button passes the raw text, newlines included, with the edited flag.
                // The callback can use that flag to decide whether to warn before closing.
                aMarkerMemoCancelFuncListener.onMarkerMemoCanceler(isEdit[0], memoEdit.getText().toString());
            }
        };
        alert_dlgBuil.setNegativeButton(R.string.rm5000065, cancelListerner);

        alert_dlgBuil.setCancelable(true);
        // A back-key cancel reports the same values as the cancel button, but it does not hide the
        // soft keyboard first.
        OnCancelListener cancelListerne = new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                aMarkerMemoCancelFuncListener.onMarkerMemoCanceler(isEdit[0], memoEdit.getText().toString());
            }
        };
        alert_dlgBuil.setOnCancelListener(cancelListerne);

        final AlertDialog alertDialog = alert_dlgBuil.create();
        // Outside touches are turned off, so the memo cannot be lost by a stray tap.
        alertDialog.setCanceledOnTouchOutside(false);

        // メモが空の場合はフォーカス取得時にソフトキーボードを表示する
        memoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard request on focus applies only when the original memo was null or
                // empty. It sets the dialog window's soft-input mode to 5. A dialog opened with
                // existing text does not request the keyboard on focus.
                if (hasFocus && (aMarkerMemo == null || aMarkerMemo.length() <= 0)) {
                    alertDialog.getWindow().setSoftInputMode(5);
                }
            }
        });
        memoEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event sets the same soft-input mode, whatever the memo holds. Returning
                // false lets the EditText still handle the key normally.
                alertDialog.getWindow().setSoftInputMode(5);
                return false;
            }
        });

        return alertDialog;
    }

    /** 
     * メッセージ文言を表示するエラーダイアログ（メモ）を生成する.
     * @param context コンテキスト
     * @param title タイトル名ID
     * @param msgId エラー内容
     * @param aMarkerErrorListener 登録処理エラーコールバック
     * @param aMemo メモ内容
     */
    public static Dialog createMarkerMemoErrorDialog(
          Context context
        , int title
        , StringBuilder msgId
        , final OnMarkerErrorListener aMarkerErrorListener
        , final String aMemo) {

        // The message is passed as a StringBuilder, which is a CharSequence, so the caller can
        // build it from several parts.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);
        alert_dlgBuil.setTitle(title);
        alert_dlgBuil.setMessage(msgId);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The OK button hands back the memo given at creation. The caller can then reopen
                // the memo editor with the text the user had entered.
                aMarkerErrorListener.onMarkerMemoErrorClosed(aMemo);
            }
        };

        alert_dlgBuil.setPositiveButton(R.string.rm5000064, listener);

        // A back-key cancel calls the same onMarkerMemoErrorClosed as the OK button. A button
        // press dismisses rather than cancels, so each close calls the listener once.
        alert_dlgBuil.setCancelable(true);
        // This is the same reference as aMarkerErrorListener, which is already final, so both
        // listeners share one target.
        final OnMarkerErrorListener fMarkerErrorListener = aMarkerErrorListener;

        OnCancelListener cancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                fMarkerErrorListener.onMarkerMemoErrorClosed(aMemo);
            }
        };
        alert_dlgBuil.setOnCancelListener(cancelListener);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * マーカーバージョン変更時ダイアログを生成する.
     */
    public static Dialog createOldMarkerMemoDeleteComfirmDialog(
          Context context
        , final OnOldMarkerMemoDeleteListener aMarkerMemoMemoDeleteListener
        , final OnOldMarkerMemoDeleteCancelListener aMarkerMemoMemoDeleteCancelListener
        , final MarkerModel aRegistMarker
        , final ArrayList<MarkerModel> aDeleteList) {

        // Title and message come from fixed string resources. OK passes the given marker and
        // delete list through to the delete callback unchanged.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);
        alert_dlgBuil.setTitle(R.string.rm5000192);
        alert_dlgBuil.setMessage(R.string.rm5000180);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 登録ボタン処理
                aMarkerMemoMemoDeleteListener.onOldMarkerDelete(aRegistMarker, aDeleteList);
            }
        };

        alert_dlgBuil.setPositiveButton(R.string.rm5000064, listener);

        DialogInterface.OnClickListener cancelListerner = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (aMarkerMemoMemoDeleteCancelListener != null) {
                    aMarkerMemoMemoDeleteCancelListener.onOldMarkerDeleteCancel();
                }
            }
        };

        alert_dlgBuil.setNegativeButton(R.string.rm5000065, cancelListerner);

        // Both the back key and the cancel button end in onOldMarkerDeleteCancel, so the caller
        // sees a single cancel outcome.
        alert_dlgBuil.setCancelable(true);
        OnCancelListener cancelListerne = new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (aMarkerMemoMemoDeleteCancelListener != null) {
                    aMarkerMemoMemoDeleteCancelListener.onOldMarkerDeleteCancel();
                }
            }
        };
        alert_dlgBuil.setOnCancelListener(cancelListerne);

        Dialog dialog = alert_dlgBuil.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * バイブの設定ダイアログを生成します。
     * @param context ダイアログを動作させるコンテキスト
     * @param title ダイアログのタイトルに使用する
     * @param selectItems 選択肢を構成するリソース
     * @param checkItem チェック状態になる選択肢を選択肢のIDで指定します
     * @param successMessage 設定変更した旨のメッセージに使用するリソース
     * @param listener 設定変更時に通知されるリスナー実装
     * @param actErrListener エラーON時に通知されるリスナー実装
     * @return ダイアログ
     */
    public static Dialog createVibeChangeDialog(
        final Context context,
        int title,
        final int selectItems,
        int checkItem,
        final int successMessage,
        final OnVibeChangedListener listener,
        final OnXmdfExceptionListener actErrListener) {

        // Position 0 stores true and position 1 stores false under config key 11, followed by the
        // listener, toast and dismiss. Other positions return with the dialog left open.
        return createCheckListDialog(
            context, title, selectItems, checkItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface inter, int which) {
                try {
                    boolean value = false;
                    T_BookConfig bookConfigDao = DaoFactory.getInstance(context).getBookConfig();
                    switch (which) {
                        // バイブON
                        case 0:
                            value = true;
                            break;
                        // バイブOFF
                        case 1:
                            value = false;
                            break;
                        // 未定義値を与えた場合
                        default:
                            return;
                    }

                    bookConfigDao.insert(11, value);
                    if (listener != null) {
                        listener.onVibeChanged(value);
                    }
                    DialogUtil.showNotifyDialog(context, successMessage);
                    // Dismiss is reached only after a successful write, notify and toast.
                    inter.dismiss();

                } catch (Exception e) {
                    XmdfUIBase.onXmdfException(e, actErrListener);
                }
            }
        });
    }

    /**
     * マーカーメモ削除確認ダイアログを生成する.
     * @param context コンテキスト
     * @param aMemo 使用されない
     * @param aOnMarkerMemoDeleteFuncListener 削除ボタン処理コールバック
     * @param aOnMarkerMemoDeleteCancelFuncListener 戻るボタン処理コールバック
     */
    public static AlertDialog showMemoDeleteConfirmDialog(
          Context context,
          String aMemo,
          final OnMarkerMemoDeleteFuncListener aOnMarkerMemoDeleteFuncListener,
          final OnMarkerMemoDeleteCancelFuncListener aOnMarkerMemoDeleteCancelFuncListener) {
        // The dialog is created but not shown, so the caller must call show(). aMemo is never
        // read.
        Builder alert_dlgBuil = AlertDialogFactory.createBuilder(context);
        alert_dlgBuil.setTitle(R.string.rm5000192);
        alert_dlgBuil.setMessage(R.string.rm5000181);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 登録ボタン処理
                aOnMarkerMemoDeleteFuncListener.onMarkerMemoDeleteRegister();
            }
        };

        alert_dlgBuil.setPositiveButton(R.string.rm5000064, listener);

        DialogInterface.OnClickListener cancelListerner = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 戻るボタン処理
                aOnMarkerMemoDeleteCancelFuncListener.onMarkerMemoDeleteCanceler();
            }
        };
        alert_dlgBuil.setNegativeButton(R.string.rm5000065, cancelListerner);

        alert_dlgBuil.setCancelable(true);
        OnCancelListener cancelListerne = new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 戻るボタン処理
                aOnMarkerMemoDeleteCancelFuncListener.onMarkerMemoDeleteCanceler();
            }
        };
        alert_dlgBuil.setOnCancelListener(cancelListerne);

        AlertDialog dialog = alert_dlgBuil.create();
        // Outside touches are turned off. Only the two buttons or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /** 
     * トースト表示を行う
     * @param context コンテキスト
     * @param iMessage メッセージID
     * @return なし
     */
    public static void showNotifyDialog(Context context, int iMessage) {
        // Cancels the toast this class showed last, before a new one is made, so at most one of
        // its toasts stays on screen.
        if (_toast != null) {
            _toast.cancel();
        }

        Toast toast = null;

        try {
            // Builds the toast from the application context, so the toast holds no reference to
            // the calling activity. A null context throws here, and the catch below swallows it.
            Context con = context.getApplicationContext();
            // ToastFactory.lastToast is cancelled and cleared as well. Toasts made elsewhere
            // through that field are then replaced too, not stacked.
            if (ToastFactory.lastToast != null) {
                ToastFactory.lastToast.cancel();
                ToastFactory.lastToast = null;
            }

            // Calling getApplicationContext on the application context returns the application
            // context again. An unknown message resource id throws, and the catch below swallows
            // it, so nothing is shown.
            toast = Toast.makeText(con.getApplicationContext(), iMessage, Toast.LENGTH_SHORT);
            // Both static fields now point to the same toast, so the next call cancels it through
            // either field.
            ToastFactory.lastToast = toast;
            _toast = toast;
            _toast.show();
        } catch (Exception e) {
            // Ignore
        }
    }

    /** 
     * 設定変更ダイアログの状態を更新
     * @param dialog 更新を反映するダイアログ
     * @param select 選択状態の位置
     * @return なし
     */
    public static void updateDisplaySettingChangeDialog(Context context, Dialog dialog, int select) {

        // 引数のダイアログがAlertDialogであれば、そのリストの選択状態を更新
        if (dialog instanceof AlertDialog) {

            // Dialogs that are not AlertDialogs are ignored, and context is never read.
            // getListView returns null for an AlertDialog without a list, so the dialog should
            // come from createCheckListDialog.
            AlertDialog dlg = (AlertDialog) dialog;
            ListView lst = dlg.getListView();
            // Checks the radio button at select, as if the user had chosen it, but the click
            // listener does not run. So nothing is stored and no toast is shown.
            lst.setItemChecked(select, true);
            // Scrolls the list so the checked item is visible, for example when select is 4 on a
            // short screen.
            lst.setSelection(select);
        }
    }
}
