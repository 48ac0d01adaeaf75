/*
 * Client-side singleton that binds to the toast service and forwards toast requests to it over the
 * ICustomToastService interface. The connection object fills in the service field once the
 * platform reports the bind, so calls made before then do nothing. Each request is skipped unless
 * the base class marks the manager started; it rebinds first and logs any remote or other
 * exception instead of throwing it.
 */
package toast.ui;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.ViewGroup;

import app.display.Logger2;
import app.storage.ManagerBase;

import jp.telbevo.reader.service.toast.ICustomToastService;

/**
 * A manager designed to work with the service.
 */
public final class ToastManager extends ManagerBase {

    public static ToastManager instance = null;

    public ToastServiceConnection connection;

    public ICustomToastService service;

    /**
     * トースト表示領域のコンテナ.
     */
    public ViewGroup container = null;

    /**
     * シングルトンのインスタンスを返す.
     *
     * @return ToastManager
     */
    public static synchronized ToastManager getInstance() {
        // Synchronized so two threads cannot each create an instance; the connection gets the
        // finished instance so it can write the service field back.
        if (ToastManager.instance == null) {
            ToastManager.instance = new ToastManager();
            ToastManager.instance.service = null;
            ToastManager.instance.connection = new ToastServiceConnection(ToastManager.instance);
        }
        return ToastManager.instance;
    }

    @Override
    public final void start(final Context context) {
        // Only a switch from a different, non-null previous context unbinds; starting again with
        // the same context just binds once more.
        if ((this.context != null) && (this.context != context) && (this.connection != null)) {
            // 別の Context で開始する場合は以前のバインドを解除する
            this.context.unbindService(this.connection);
            this.started = false;
        }
        this.bindService(context);
        super.start(context);
    }

    /**
     * ToastService へのバインドを試行しそのアクティベーションを行う。
     *
     * @param context Context
     * @return true 実行成功 / false サービス起動に失敗
     */
    public final boolean bindService(final Context context) {
        // Returns false without binding when there is no context or connection, and callers treat
        // that like an unbound service.
        if ((context == null) || (this.connection == null)) {
            return false;
        }
        // The action is the interface's class name and the package is pinned to the caller's own,
        // so only this app's service matches; BIND_AUTO_CREATE starts the service if needed.
        final Intent intent = new Intent(ICustomToastService.class.getName());
        intent.setPackage(context.getPackageName());
        return context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Serviceが表示しているトーストを消す.
     */
    public final void forceHide() {
        if (this.started) {
            try {
                // bindService is called on every request; the service field stays null until
                // onServiceConnected runs, so an early request is dropped silently.
                if (this.bindService(this.context) && (this.service != null)) {
                    this.service.forceHide();
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
    }

    /**
     * 指定されたキーを持つトーストを消す.<br>
     * キーには showDuration の戻り値を指定する.
     *
     * @param key キー
     */
    public final void hide(final String key) {
        if (this.started) {
            try {
                if (this.bindService(this.context) && (this.service != null)) {
                    this.service.hide(key);
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
    }

    /**
     * サービスの「処理中トースト」を非表示にする.
     */
    public final void hideProcessingToast() {
        if (this.started) {
            try {
                if (this.bindService(this.context) && (this.service != null)) {
                    this.service.hideProcessingToast();
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
    }

    /**
     * トースト表示の抑止を切り替える.
     *
     * @param value true : 抑止 / false : 抑止をやめる
     */
    public final void setSuspend(final boolean value) {
        if (this.started) {
            try {
                if (this.bindService(this.context) && (this.service != null)) {
                    this.service.setSuspend(value);
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
    }

    /**
     * メッセージを表示するトーストを表示する.
     *
     * @param message   メッセージ
     * @param keyPrefix キー
     * @param container トースト表示領域
     */
    public final void show(final String message, final String keyPrefix, final ViewGroup container) {
        // The container is kept even when the manager is not started or the call fails; a null
        // argument keeps the previous one.
        if (container != null) {
            this.container = container;
        }
        if (this.started) {
            try {
                if (this.bindService(this.context) && (this.service != null)) {
                    // This entry point always asks for a closable toast.
                    this.service.show(message, keyPrefix, true);
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
    }

    /**
     * メッセージを一定時間表示するトーストを表示する.
     *
     * @param message     メッセージ
     * @param isClosing   閉じるボタンを付加する場合は true
     * @param showingTime 表示時間(ミリ秒)
     * @return 戻り値は消す時に利用する事
     */
    public final String showDuration(final String message, final boolean isClosing, final int showingTime) {
        if (this.started) {
            try {
                if (this.bindService(this.context) && (this.service != null)) {
                    // The returned key is the one the service generated, to be passed to hide.
                    // Null means nothing was requested: the manager was not started, the service
                    // was not bound, or the call threw.
                    return this.service.showDuration(message, isClosing, showingTime);
                }
            } catch (final RemoteException ex) {
                Logger2.log(ex);
            } catch (final Exception ex) {
                Logger2.log(ex);
            }
        }
        return null;
    }
}
