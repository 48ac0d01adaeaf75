/*
 * Drives a shelf lock key through a chain of dialogs, as one shared controller that acts as a
 * state machine. showDialog picks a start state from the lock type and whether a key is stored,
 * then doShow renders whatever mState holds; each button listener sets the next mState and calls
 * refresh, which re-enters doShow. Entered keys are compared against the stored encoded value
 * through CryptUtil, and new keys are typed twice and saved through PreferenceManager2. The key
 * dialog's neutral button leads to account password re-authentication, which runs on a worker
 * thread and reports back through doShowHandler. The caller learns the outcome through
 * LockShelfListener onNotifySuccess or onNotifyCancel.
 */
package jp.telbevo.reader.shelf;

import app.dialog.EditTextDialog;
import app.dialog.InformationDialog;
import app.dialog.LockScreenDialog;
import app.dialog.MessageDialog;
import app.error.ApiException;
import app.error.EncodeException;
import app.prefs.LockSettings;
import app.error.ErrorReporter;
import app.storage.AccessErrorHandler;
import app.storage.ReaderModel;
import app.storage.BookApi;
import app.storage.CallerSource;
import app.storage.DialogType;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;
import toast.ui.ToastManager;
import util.CryptUtil;
import app.display.Logger2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;
import java.util.HashMap;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.GeneralResponseModel;

/**
 * 本棚のパスワードロック制御クラス.
 */
public class LockShelfController {
    /**
     * Caps key input through the LengthFilter in doShow, and a new key must have exactly this many
     * characters: with 4, "1234" is accepted and "123" is rejected with ERROR_KEY_FORMAT.
     */
    private static int MAX_PASSWORD_LENGTH = 4; //パスワードの最大桁数
    private static String LOG_TAG = "LockShelfController";
    /**
     * The one shared instance; it keeps state between the separate dialog callbacks of one flow.
     */
    private static LockShelfController mInstance = null;
    private LockShelfListener mEventListener = null;
    /**
     * Replaced on every getInstance call, so dialogs, strings and the keyboard service always come
     * from the most recent caller's context.
     */
    private Context mContext;
    private LOCK_SHELF_TYPE mLockType = LOCK_SHELF_TYPE.LOCK_SETTING;
    /**
     * mState is the state doShow renders next; mStateBefore records whether STATE_KEY_CONFIRM was
     * reached from STATE_KEY_SETTING or STATE_KEY_RESETTING, so a cancel there can go back to that
     * step.
     */
    private LOCK_CONTROL_STATE mState = LOCK_CONTROL_STATE.STATE_NONE;
    private LOCK_CONTROL_STATE mStateBefore = LOCK_CONTROL_STATE.STATE_NONE;
    private EditTextDialog mEditDialog = null;
    /**
     * Rebuilt on each input-state render; the positive listener and UITextWatcher read the entry
     * from this field.
     */
    private EditText mEditText;
    private MessageDialog mErrorDialog = null;
    /**
     * Loaded at the start of showDialog; its hasPassword and encoded password decide the start
     * state and the key check.
     */
    LockSettings mLockShelfPref = null;
    /**
     * Empty by default; in STATE_KEY_INPUT an empty name falls back to the generic first message
     * instead of a name-formatted one.
     */
    private String mShelfName = "";
    /**
     * Holds plain text: the first entry of a new key until it is confirmed, or the account
     * password handed to the re-authentication thread. It is encoded only when a key is saved.
     */
    private String mPassword = null;
    /**
     * Set by doShowHandler and read by the error states of doShow and by showNetworkErrorDialog.
     */
    private int mErrorCode = 0;
    private String mMessage = null;
    /**
     * Non-null only while a lock screen made by lockScreen has not been dismissed through
     * unlockScreen or cancelLockDialog.
     */
    private LockScreenDialog mLockScreen = null;
    /**
     * パスワード再認証成功時の情報ダイアログ
     */
    private InformationDialog mInformationDialog = null;
    /**
     * Message.what values passed from the re-authentication thread to doShowHandler.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    /**
     * Bundle keys for the failure message; the public getters expose the same keys.
     */
    private static String API_ERRORCODE = "errorcode";
    private static String API_MESSAGE = "message";

    /** パスワードロック制御状態を定義.  */
    public enum LOCK_CONTROL_STATE {
        /** ない状態. */
        STATE_NONE,
        /** キー設定中. */
        STATE_KEY_SETTING,
        /** キー入力中. */
        STATE_KEY_INPUT,
        /** キー再入力中. */
        STATE_KEY_CONFIRM,
        /** キー操作完了状態. */
        STATE_KEY_COMPLETE,
        /** キーの再設定. */
        STATE_KEY_RESETTING,
        /** パスワード入力中. */
        STATE_PASSWORD_INPUT,
        /** パスワード再入力中. */
        STATE_PASSWORD_RECONFIRM,
        /** パスワード操作完了. */
        STATE_PASSWORD_COMPLETE,
        /** パスワードエラー. */
        STATE_PASSWORD_ERROR,
        /** サーバーエラー. */
        STATE_SERVER_ERROR,
        /** アクセスエラー. */
        STATE_ACCESS_ERROR,
        /** エラー終了状態. */
        STATE_ERROR_EXIT,
        /** コントロール終了状態. */
        STATE_EXIT
    }

    /** エラータイプを定義.  */
    public enum ERROR_TYPE {
        /**     エラーなし. */
        ERROR_NONE,
        /**     キーフォーマットエラー. */
        ERROR_KEY_FORMAT,
        /**     キーエラー. */
        ERROR_KEY_INVALID
    }


    /** ロック制御種別定義.  */
    public enum LOCK_SHELF_TYPE {
        /** ロック設定状態. */
        LOCK_SETTING,
        /** ロック入力状態. */
        LOCK_INPUT,
        /**  ロック解除状態. */
        LOCK_RELEASE,
        /** ロック削除状態. */
        LOCK_DELETE
    }

    /**
     * Private so that getInstance is the only way in; the lock settings object is fetched once
     * here and reloaded in showDialog.
     */
    private LockShelfController(Context c) {
        this.mContext = c;
        this.mLockShelfPref = LockSettings.getInstance();
    }

    /**
     * インスタンス取得.
     * @param c Context
     * @return LockShelfController
     */
    public static LockShelfController getInstance(Context c) {
        // Created lazily; later calls reuse the instance and swap in the new context. showDialog
        // resets mState, but fields such as mShelfName and mPassword keep their values from an
        // earlier flow.
        if (mInstance == null) {
            mInstance = new LockShelfController(c);
        } else {
            //contextを更新
            mInstance.updateContext(c);
        }
        return mInstance;
    }

    private void updateContext(Context cxt) {
        mContext = cxt;
    }
    /**
     * 終了通知用イベントリスナを設定する.
     * @param listener listener
     */
    public void setEventListener(LockShelfListener listener) {
        // Only one listener is held; a new call replaces the previous one, and a null listener
        // means outcomes are not reported.
        this.mEventListener = listener;
    }

    /**
     * パスワード状態表示を行う.
     * @param type ロック制御種別
     */

    public void showDialog(LOCK_SHELF_TYPE type) {
        // ロックパスワードの読み込み
        mLockShelfPref.load(this.mContext);
        mLockType = type;

        // Picks the first state. LOCK_SETTING with a stored key first asks for the current key,
        // and without one goes straight to choosing a new key. The other types ask for the current
        // key when one is stored, and otherwise go to STATE_EXIT, which reports onNotifyCancel
        // right away.
        switch (mLockType) {
        case LOCK_SETTING:
            if (this.mLockShelfPref.hasPassword()) {
                mState = LOCK_CONTROL_STATE.STATE_KEY_INPUT;
            } else {
                mState = LOCK_CONTROL_STATE.STATE_KEY_SETTING;
            }
            break;
        case LOCK_INPUT:
            if (this.mLockShelfPref.hasPassword()) {
                mState = LOCK_CONTROL_STATE.STATE_KEY_INPUT;
            } else {
                mState = LOCK_CONTROL_STATE.STATE_EXIT;
            }
            break;
        case LOCK_RELEASE:
        case LOCK_DELETE:
            if (this.mLockShelfPref.hasPassword()) {
                mState = LOCK_CONTROL_STATE.STATE_KEY_INPUT;
            } else {
                //ロックが設定されていない場合は終了
                mState = LOCK_CONTROL_STATE.STATE_EXIT;
            }
            break;
        default:
            mState = LOCK_CONTROL_STATE.STATE_KEY_SETTING;
            break;
        }
        // Renders the chosen state; for STATE_EXIT this only cleans up and notifies the listener.
        doShow();
    }


    /**
     * Central renderer: each case either builds the dialog for the current state or performs its
     * action. Every transition elsewhere ends by setting mState and calling doShow directly or
     * through refresh.
     */
    private void doShow() {

        switch (mState) {
        // All key states share a numeric field limited to MAX_PASSWORD_LENGTH characters. A new
        // empty EditText is made each time, so an earlier entry does not show up in the next
        // dialog.
        case STATE_KEY_SETTING:
        case STATE_KEY_INPUT:
        case STATE_KEY_CONFIRM:
        case STATE_KEY_RESETTING:
            //入力エリアの生成
            mEditText = new EditText(mContext);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
            InputFilter[] filter = {new InputFilter.LengthFilter((int) MAX_PASSWORD_LENGTH)};
            mEditText.setFilters(filter);

            //入力チェック処理呼び出し
            mEditText.addTextChangedListener(new UITextWatcher());
            // Built after mEditText because the dialog embeds that field; UITextWatcher then
            // reaches this dialog through getEditDialog when the text changes.
            mEditDialog = createPasswordDialog(mContext);
            break;
        // The account password field takes text with the email-address variation and has no length
        // filter, unlike the key field.
        case STATE_PASSWORD_INPUT:
            //入力エリアの生成
            mEditText = new EditText(mContext);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEditText.setTransformationMethod(new PasswordTransformationMethod());

            //入力チェック処理呼び出し
            mEditText.addTextChangedListener(new UITextWatcher());

            mEditDialog = createPasswordDialog(mContext);
            break;
        // Reached after a key matched or a new key was saved; the keyboard is hidden before the
        // listener is told of success.
        case STATE_KEY_COMPLETE:
            if (mEditText != null) {
                hideSoftKeyboard(mEditText);
            }

            if (mLockType != LOCK_SHELF_TYPE.LOCK_RELEASE || mLockType != LOCK_SHELF_TYPE.LOCK_DELETE) {


                // 本棚ロック状態変更.
                LockSettings lockShelfPref =
                        LockSettings.getInstance();
                lockShelfPref.load(mContext);
                lockShelfPref.setLockEnabled(mContext, false);
            }
            if (mEventListener != null) {
                mEventListener.onNotifySuccess();
            }
            break;
        // The lock screen blocks input while the worker thread runs. The handler is created here,
        // on the thread running doShow, so handleMessage runs on that thread and moves the state
        // forward.
        case STATE_PASSWORD_RECONFIRM:
            //APIコールアップ中を表示
            this.lockScreen();
            //パスワード再認証APIを呼び出す
            this.startTelbeVoPassword(new doShowHandler(), this.mPassword);
            break;
        // Re-authentication succeeded; pressing OK on the information dialog goes to
        // STATE_KEY_RESETTING, so the user sets a new key without entering the old one.
        case STATE_PASSWORD_COMPLETE:
            this.unlockScreen();
            // 再認証が成功したことをダイアログを表示し、OKボタン押下でキー再設定画面に進む
            mInformationDialog = new InformationDialog(this.mContext, R.string.lock_dialog_recapture, R.string.lock_dialog_password_success, R.string.global_btn_ok, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //キーの再設定に進む
                    mState = LOCK_CONTROL_STATE.STATE_KEY_RESETTING;
                    refresh();
                }
            }, false, true);
            break;
        // mMessage was set by doShowHandler; OK returns to the account password dialog for another
        // try.
        case STATE_PASSWORD_ERROR:
            this.unlockScreen();
            // 失敗したことをダイアログに表示し、OKボタン押下でパスワード入力画面に戻す.
            mErrorDialog = new MessageDialog(this.mContext, R.string.lock_dialog_fail, mMessage, R.string.global_btn_ok, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //パスワード入力に戻す
                    mState = LOCK_CONTROL_STATE.STATE_PASSWORD_INPUT;
                    refresh();
                }
            }, false, true);
            break;
        // Delegates to showNetworkErrorDialog, which may move on to STATE_ACCESS_ERROR instead of
        // showing its own dialog.
        case STATE_SERVER_ERROR:
            this.unlockScreen();
            showNetworkErrorDialog(mErrorCode, mMessage);
            break;
        // The access error is shown through AccessErrorHandler with a caller source that depends
        // on the activity class. An activity of any other class gets no access dialog, but the
        // listener is still told of the cancel.
        case STATE_ACCESS_ERROR:
            if (mEditText != null) {
                hideSoftKeyboard(mEditText);
            }
            Activity targetActivity = (Activity) mContext;
            if (targetActivity instanceof BSFragmentActivity) {
                AccessErrorHandler.getInstance().showAccessError(this.mErrorCode,
                        CallerSource.BOOKSHELF_CALLING, null);
            } else if (targetActivity instanceof BSShelfDetailConfigActivity) {
                AccessErrorHandler.getInstance().showAccessError(this.mErrorCode,
                        CallerSource.BOOKCONFIG_CALLING, null);
                }
            if (mEventListener != null) {
                mEventListener.onNotifyCancel();
            }
            break;
        // STATE_EXIT and every state without its own case, such as STATE_NONE and
        // STATE_ERROR_EXIT, end here: the keyboard and lock screen are removed and onNotifyCancel
        // is sent.
        case STATE_EXIT:
        default:
            if (mEditText != null) {
                hideSoftKeyboard(mEditText);
            }
            if (mLockScreen != null) {
                this.unlockScreen();
            }
            if (mEventListener != null) {
                mEventListener.onNotifyCancel();
            }
            break;
        }
    }


    /**
     * Chooses the title and message from mState and mLockType. Only the STATE_KEY_INPUT dialog
     * gets a neutral label and PasswordInputNeutListener; the others pass 0 and null. For example,
     * LOCK_DELETE with shelf name "A" formats the delete message with "A" twice and uses the
     * delete title.
     */
    private EditTextDialog createPasswordDialog(Context c) {
        String msg;
        int id = R.string.lock_dialog_title_password_setting;
        EditTextDialog dialog = null;

        if (mState == LOCK_CONTROL_STATE.STATE_KEY_INPUT) {
            if (this.mShelfName.length() > 0) {
                switch (this.mLockType) {
                case LOCK_SETTING:
                    msg = String.format(c.getString(R.string.lock_dialog_current), this.mShelfName);
                    break;
                case LOCK_RELEASE:
                    msg = String.format(c.getString(R.string.lock_dialog_release_msg), this.mShelfName);
                    id = R.string.lock_dialog_release_title_password_setting;
                    break;
                case LOCK_DELETE:
                    msg = String.format(c.getString(R.string.lock_dialog_delete_msg), this.mShelfName, this.mShelfName);
                    id = R.string.lock_dialog_delete_title_password_setting;
                    break;
                default:
                    msg = c.getString(R.string.lock_dialog_msg_first);
                    break;
                }
            } else {
                msg = c.getString(R.string.lock_dialog_msg_first);
            }
            dialog = new EditTextDialog(c, this.mEditText, id, msg, R.string.global_btn_next,
                    new PasswordInputPosiListener(), new PasswordInputNeutListener(), new PasswordInputNegaListener(), new PasswordInputCancelListener());

        } else {
            switch (mState) {
            case STATE_KEY_SETTING:
                msg = String.format(c.getString(R.string.lock_dialog_msg_set_first), this.mShelfName);
                id = R.string.lock_dialog_title_key_setting;
                break;
            case STATE_KEY_RESETTING:
                switch (this.mLockType) {
                case LOCK_SETTING:
                    msg = String.format(c.getString(R.string.lock_dialog_msg_set_first), this.mShelfName);
                    break;
                default:
                    msg = c.getString(R.string.lock_dialog_msg_reset);
                    break;
                }
                id = R.string.lock_dialog_title_key_setting;
                break;
            case STATE_KEY_CONFIRM:
                msg = c.getString(R.string.lock_dialog_msg_confirm);
                id = R.string.lock_dialog_title_password_setting_confirm;
                break;
            case STATE_PASSWORD_INPUT:
                msg = c.getString(R.string.lock_dialog_msg_password);
                id = R.string.lock_dialog_title_password_input;
                break;
            default:
                msg = c.getString(R.string.lock_dialog_msg_first);
                break;
            }
            dialog = new EditTextDialog(c, this.mEditText, id, msg, 0,
                     new PasswordInputPosiListener(), null, new PasswordInputNegaListener(), new PasswordInputCancelListener());
        }

        // The positive button starts disabled, and UITextWatcher enables it once the field holds
        // at least one character.
        dialog.setPositiveEnabled(false);
        return dialog;
    }

    private void showNetworkErrorDialog(int errorCode, String message) {
        //数値でないエラーコードは直近のエラーコードに置き換える
        if (!ErrorReporter.isNumeric(String.valueOf(errorCode))) {
            String code = ErrorReporter.getLastErrorCode();
            if (null != code) {
                errorCode = Integer.parseInt(code);
            }
        }

        // buildDialogContent fills data with "titleId" and "message" for the generic dialog.
        // DIALOG_ACCESS_ERROR reroutes to STATE_ACCESS_ERROR with the error code kept, and
        // DIALOG_NONE shows nothing and makes no listener call.
        HashMap<String, Object> data = new HashMap<String, Object>();
        DialogType type = AccessErrorHandler.buildDialogContent(this.mContext, errorCode, message, data);
        switch (type) {
        case DIALOG_ACCESS_ERROR:
            this.mErrorCode = errorCode;
            mState = LOCK_CONTROL_STATE.STATE_ACCESS_ERROR;
            doShow();
            break;
        case DIALOG_NONE:
            //ダイアログの表示はなにもしない
            break;
        default:
            int titleId = (Integer) data.get("titleId");
            String msg = (String)  data.get("message");
            // 失敗したことをダイアログに表示し、OKボタン押下でエラー終了する.
            mErrorDialog = new MessageDialog(this.mContext, titleId, msg + "(" + errorCode + ")", R.string.global_btn_ok,
                    new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //エラー終了する
                            mState = LOCK_CONTROL_STATE.STATE_ERROR_EXIT;
                            refresh();
                        }
                    }, false, true);
            break;
        }
    }



    /** 再描画をリクエストする.  */
    private void refresh() {
        // Called from listeners after they change mState; it re-renders from scratch, so each call
        // builds a new dialog.
        this.doShow();
    }

    /**
     * Maps a cancel to the previous step. STATE_KEY_CONFIRM goes back to the state saved in
     * mStateBefore, so the first entry of the new key is typed again. STATE_PASSWORD_INPUT goes
     * back to the current-key dialog. The key states themselves end the flow.
     */
    private void passwordInputCancel() {
        switch (mState) {
        case STATE_KEY_SETTING:
        case STATE_KEY_INPUT:
        case STATE_KEY_RESETTING:
            mState = LOCK_CONTROL_STATE.STATE_EXIT;
            break;
        case STATE_KEY_CONFIRM:
            mState = this.mStateBefore;
            break;
        case STATE_PASSWORD_INPUT:
            mState = LOCK_CONTROL_STATE.STATE_KEY_INPUT;
            break;
        default:
            mState = LOCK_CONTROL_STATE.STATE_EXIT;
            break;
        }
        refresh();
    }

    private class PasswordInputPosiListener implements OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An empty entry re-renders the same state; the positive button is normally disabled
            // while empty, so this case rarely occurs.
            String text = mEditText.getText().toString();
            if (text.equals("")) {
                refresh();
                return;
            }
            switch (getState(LockShelfController.this)) {
            case STATE_KEY_SETTING:
            case STATE_KEY_RESETTING:
                // The length must match exactly; the error dialog leaves mState unchanged, so its
                // OK brings back the same entry step with an empty field.
                if (text.length() != LockShelfController.getMaxPasswordLength()) {
                    showError(LockShelfController.this, ERROR_TYPE.ERROR_KEY_FORMAT);
                    return;
                }
                setPassword(LockShelfController.this, text);
                // Records which step led to confirmation before switching, so passwordInputCancel
                // can return to it.
                setStateBefore(LockShelfController.this, getState(LockShelfController.this));
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_KEY_CONFIRM);
                refresh();
                break;
            case STATE_KEY_INPUT:
                // With no stored key any entry is accepted. Otherwise the entry is encoded and
                // compared with the stored encoded value, and an encoding failure counts as a
                // mismatch.
                if (mLockShelfPref.hasPassword()) {
                    boolean equals;
                    try {
                        equals = mLockShelfPref.password.equals(CryptUtil.encode(text));
                    } catch (EncodeException e) {
                        Logger2.logError(e);
                        equals = false;
                    }
                    if (!equals) {
                        showError(LockShelfController.this, ERROR_TYPE.ERROR_KEY_INVALID);
                        return;
                    }
                }
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_KEY_COMPLETE);
                refresh();
                break;
            case STATE_KEY_CONFIRM:
                // The second entry is compared in plain text with the first. On a mismatch the
                // state stays STATE_KEY_CONFIRM, so OK asks again for the second entry only; a
                // null first entry skips the check.
                if (getPassword(LockShelfController.this) != null && !getPassword(LockShelfController.this).equals(text)) {
                    // 確認用パスワードが異なる
                    showError(LockShelfController.this, ERROR_TYPE.ERROR_KEY_INVALID);
                    return;
                }
                Context context = getContext(LockShelfController.this);
                String password = getPassword(LockShelfController.this);
                try {
                    // The encoded key goes both into the in-memory settings and into the lock
                    // preference store. An EncodeException is logged and the flow still moves on
                    // to STATE_KEY_COMPLETE.
                    mLockShelfPref.password = CryptUtil.encode(password);
                    String key = context.getString(R.string.preference_key_lock_password);
                    PreferenceManager2 store = PreferenceManager2.getInstance();
                    String hash = mLockShelfPref.password;
                    PreferenceKey prefType = PreferenceKey.LOCK_SHELF_PREFERNCE;
                    store.putString(key, hash, prefType);
                    // Commits the lock preference group so that the putString above is persisted.
                    PreferenceManager2.getInstance().commit(prefType);
                } catch (EncodeException e) {
                    Logger2.logError(e);
                }
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_KEY_COMPLETE);
                refresh();
                break;
            case STATE_PASSWORD_INPUT:
                // Keeps the account password for startTelbeVoPassword, which reads it when
                // STATE_PASSWORD_RECONFIRM is rendered.
                setPassword(LockShelfController.this, text);
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_PASSWORD_RECONFIRM);
                refresh();
                break;
            default:
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_EXIT);
                refresh();
                break;
            }
        }
    }


    private class PasswordInputNeutListener implements OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Attached only to the current-key dialog; it switches to account password entry.
            setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_PASSWORD_INPUT);
            refresh();
        }
    }

    private class PasswordInputNegaListener implements OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button and the dialog cancel below both go through passwordInputCancel,
            // so they lead to the same previous step.
            cancelPasswordInput(LockShelfController.this);
        }
    }

    private class PasswordInputCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancelPasswordInput(LockShelfController.this);
        }
    }

    private class UITextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the positive button enabled only while the field holds text; mEditDialog is
            // assigned right after the watcher is added, before any typing can occur.
            if (getEditText().getText().toString().length() > 0) {
                getEditDialog().setPositiveEnabled(true);
            } else {
                getEditDialog().setPositiveEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // none
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // none
        }
    }

    /**
     * Shows an error over the current step without changing mState, so OK re-renders the same
     * input dialog. ERROR_NONE instead ends the flow through STATE_ERROR_EXIT.
     */
    private void showErrorDialog(ERROR_TYPE errorId) {
        int msgId;

        switch (errorId) {
        case ERROR_KEY_FORMAT:
            msgId = R.string.lock_error_password_length;
            break;
        case ERROR_KEY_INVALID:
            msgId = R.string.lock_error_not_match_password;
            break;
        default:
            mState = LOCK_CONTROL_STATE.STATE_ERROR_EXIT;
            doShow();
            return;
        }
        mErrorDialog = new MessageDialog(mContext, R.string.lock_dialog_title_password_error, mContext.getString(msgId),
                                     R.string.global_btn_ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refresh();
            }
        }, false, true);
    }

    private void hideSoftKeyboard(final View view) {
        // Hides with HIDE_NOT_ALWAYS, and does nothing if the input method service is unavailable.
        final InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * ユーザID再認証.
     * @param handler ハンドラクラス
     * @param password ユーザ登録時のパスワード
     */
    private void startTelbeVoPassword(final Handler handler, final String password) {
        // Runs the re-authentication off the calling thread. An exception from reconfirmUser is
        // logged and treated as failure, and each run sends exactly one message.
        Thread thread = new Thread(new Runnable() {
            private Handler mHandler = handler;
            private String mPass = password;

            @Override
            public void run() {
                // セッションを取得
                ReaderModel session = BookApi.getInstance().getSession();
                boolean isSuccess = false;
                try {
                    isSuccess = BookApi.reconfirmUser(session, mPass);
                } catch (Exception e) {
                    Logger2.logError(e);
                }

                Message message = new Message();
                if (isSuccess) {
                    // 成功
                    message.what = SUCCESS;
                } else {
                    //失敗
                    message.what = FAIL;
                    Bundle data = new Bundle();
                    // models parsing
                    if (session.response != null) {
                        // A null or non-numeric response error code falls back to the general
                        // error code, so a message is always sent.
                        int code;
                        try {
                            code = Integer.parseInt(session.response.getErrorCode());
                        } catch (NumberFormatException e) {
                            code = Integer.parseInt(GeneralResponseModel.GENERAL_ERROR);
                        }
                        // The code and message go into the Bundle under the keys that
                        // doShowHandler reads back through getApiErrorCodeKey and
                        // getApiMessageKey.
                        data.putInt(API_ERRORCODE, code);
                        data.putString(API_MESSAGE, session.response.getErrorMessage());
                    } else {
                        // Without a response, the general error code is sent together with the
                        // unknown-error text from the controller's context.
                        data.putInt(API_ERRORCODE, Integer.parseInt(GeneralResponseModel.GENERAL_ERROR));
                        data.putString(API_MESSAGE, getContext().getString(R.string.global_err_unknown));
                    }
                    message.setData(data);
                }
                // Posts to the handler made in doShow, so the state change happens on that
                // handler's thread rather than on this worker.
                mHandler.sendMessage(message);
            }
        });
        thread.start();
    }

    //エラーコード設定
    private static void setErrorCode(LockShelfController self, int v) {
        self.mErrorCode = v;
    }

    //エラーメッセージ設定
    private static void setMessage(LockShelfController self, String msg) {
        self.mMessage = msg;
    }

    private static Context getContext(LockShelfController self) {
        return self.mContext;
    }

    /**
     * Static helpers take the controller explicitly; the inner listeners and handler pass
     * LockShelfController.this, and this one sends both cancel paths into passwordInputCancel.
     */
    private static void cancelPasswordInput(LockShelfController self) {
        self.passwordInputCancel();
    }

    private Context getContext() {
        return mContext;
    }

    private EditText getEditText() {
        return mEditText;
    }

    private EditTextDialog getEditDialog() {
        return mEditDialog;
    }
    private static void refresh(LockShelfController self) {
        self.refresh();
    }

    public static int getErrorCode(LockShelfController self) {
        return self.mErrorCode;
    }
    public static String getApiMessageKey() {
        return API_MESSAGE;
    }

    public static String getApiErrorCodeKey() {
        return API_ERRORCODE;
    }

    /**
     * Public so that a caller can inspect the current step; the listeners also read it before they
     * branch.
     */
    public static LOCK_CONTROL_STATE getState(LockShelfController self) {
        return self.mState;
    }
    private static void setStateBefore(LockShelfController self, LOCK_CONTROL_STATE state) {
        self.mStateBefore = state;
    }

    private static void setState(LockShelfController self, LOCK_CONTROL_STATE state) {
        self.mState = state;
    }

    private static String getPassword(LockShelfController self) {
        return self.mPassword;
    }

    private static void setPassword(LockShelfController self, String password) {
        self.mPassword = password;
    }

    private static void showError(LockShelfController self, ERROR_TYPE errorCode) {
        self.showErrorDialog(errorCode);
    }
    /**
     * パスワードの最大桁数取得.
     * @return Password Length
     */
    public static int getMaxPasswordLength() {
        return MAX_PASSWORD_LENGTH;
    }

    /**
     * 本棚名設定.
     * @param name 本棚名
     */
    public void setShelfName(String name) {
        this.mShelfName = name;
    }

    /**
     * ロック画面表示.
     */
    public void lockScreen() {
        // Makes a new lock screen only when none is showing. For BSFragmentActivity it also shows
        // a waiting toast keyed by toString(), so unlockScreen can hide that same toast.
        if (this.mLockScreen == null || !mLockScreen.isShowing()) {
            this.mLockScreen = new LockScreenDialog(mContext);
            this.mLockScreen.showLockScreen();
            if (mContext instanceof BSFragmentActivity) {
                String msg = mContext.getString(R.string.user_info_verify_waiting);
                ToastManager.getInstance().show(msg, toString(), ((BSFragmentActivity) mContext).getShelfToastView());
            }
        }
    }

    /**
     * ロック画面解除.
     */
    public void unlockScreen() {
        // Does nothing unless a lock screen is showing; clearing the reference lets the next
        // lockScreen build a new one.
        if (this.mLockScreen != null && mLockScreen.isShowing()) {
            ToastManager.getInstance().hide(toString());
            this.mLockScreen.dismissLockScreen();
            this.mLockScreen = null;
        }
    }

    /**
     * ロックダイアログキャンセル.
     */
    public void cancelLockDialog() {
        // Resets the state to STATE_NONE, cancels each dialog that is still visible and drops
        // every dialog reference.
        this.mState = LOCK_CONTROL_STATE.STATE_NONE;
        if (this.mLockScreen != null && this.mLockScreen.isShowing()) {
            this.mLockScreen.cancel();
        }
        if (this.mEditDialog != null && this.mEditDialog.dialog.isShowing()) {
            this.mEditDialog.dialog.cancel();
        }
        if (this.mErrorDialog != null && this.mErrorDialog.dialog.isShowing()) {
            this.mErrorDialog.cancel();
        }
        if (this.mInformationDialog != null && this.mInformationDialog.isDialogShowing()) {
            this.mInformationDialog.dialog.cancel();
        }
        this.mLockScreen = null;
        this.mEditDialog = null;
        this.mErrorDialog = null;
        this.mInformationDialog = null;
    }


    private class doShowHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // SUCCESS clears the error and moves on to STATE_PASSWORD_COMPLETE. FAIL with code
            // 10104 goes to STATE_PASSWORD_ERROR with a local message, and any other code goes to
            // STATE_SERVER_ERROR with the server's message. An unknown what ends in
            // STATE_ERROR_EXIT, and every case re-renders.
            switch (msg.what) {
            case SUCCESS:
                setErrorCode(LockShelfController.this, 0);
                setMessage(LockShelfController.this, null);
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_PASSWORD_COMPLETE);
                break;
            case FAIL:
                setErrorCode(LockShelfController.this, msg.getData().getInt(getApiErrorCodeKey()));
                if (getErrorCode(LockShelfController.this) == 10104) {
                    setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_PASSWORD_ERROR);
                    setMessage(LockShelfController.this, getContext(LockShelfController.this).getString(R.string.lock_dialog_password_invalid));
                } else {
                    setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_SERVER_ERROR);
                    setMessage(LockShelfController.this, msg.getData().getString(getApiMessageKey()));
                }
                break;
            default:
                setState(LockShelfController.this, LOCK_CONTROL_STATE.STATE_ERROR_EXIT);
            }
            refresh(LockShelfController.this);
        }
    }

}
