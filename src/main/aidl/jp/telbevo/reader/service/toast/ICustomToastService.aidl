package jp.telbevo.reader.service.toast;

/** CustomToastService, bound by ToastManager with this interface's name as action. */
interface ICustomToastService {
    String show(String message, String keyPrefix, boolean closing);
    String showDuration(String message, boolean isClosing, int showingTime);
    void hide(String key);
    void hideProcessingToast();
    void forceHide();
    void setSuspend(boolean value);
}
