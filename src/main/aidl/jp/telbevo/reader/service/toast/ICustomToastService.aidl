package jp.telbevo.reader.service.toast;

/** CustomToastService, bound by ToastManager with this interface's name as action. */
interface ICustomToastService {
    void show(String message, String keyPrefix, boolean isClosing);
    String showDuration(String message, boolean isClosing, int duration);
    void hide(String key);
    void forceHide();
    void setSuspend(boolean suspend);
    void showProcessingToast();
    void hideProcessingToast();
    void refreshHeightToast();
    void suspendAllHide();
    void resumeAllShow();
}
