/*
 * Animation listener that completes showing or hiding the viewer menu once its animation ends. It
 * reaches the controller through the holder's decor wrapper and does nothing when that wrapper is
 * null. Action 0 shows and enables the menu view and wires controls by book format; action 1 hides
 * it and clears menuShown. If read mode was on, action 1 also leaves read mode, which either shows
 * the coupon search input or finishes the activity, for previews after opening the after-reading
 * page.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;
import android.view.animation.Animation;

import java.io.File;

import app.afterreading.ShelfCategory;
import app.decode.ViewerWrapper;
import app.decor.DecorViewWrapper;
import app.display.Logger2;
import app.ui.listeners.ViewerController;
import app.ui.listeners.ViewerMenuListener;
import app.ui.listeners.ViewerSeekBarListener;

public final class MenuAnimationListener
        implements Animation.AnimationListener {
    public final ViewerWrapper holder;
    public final View view;
    public final int action;

    /**
     * @param holder ビューアのラッパー
     * @param view メニュー
     * @param action 0: 表示 1: 非表示
     */
    public MenuAnimationListener(ViewerWrapper holder,
                          View view,
                          int action) {
        this.holder = holder;
        this.view = view;
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The wrapper's owner is cast to ViewerController, so it must be one whenever the wrapper
        // is present.
        final DecorViewWrapper wrapper = (DecorViewWrapper) this.holder.decorWrapper;
        if (wrapper == null) return;
        ViewerController controller = (ViewerController) wrapper.owner;
        final View v = this.view;
        switch (action) {
            case 0: // メニュー表示
                controller.activity.inVisibleMenu(true);
                Logger2.logTrace();
                v.setVisibility(View.VISIBLE);
                v.setEnabled(true);
                // The seek bar listener is attached only when the pager has navigation enabled.
                if (ViewerController.isNavigatorEnabled(controller.pager))
                    controller.bottomBar.setSeekBarEvent(new ViewerSeekBarListener(controller));
                Logger2.logTrace();
                // The third-button listener is created only for XMDF text and only once; later
                // shows reuse it because the field stays set.
                if (controller.lastTouchListener == null) {
                    switch(controller.content.viewerOptions.bookFormat) {
                        case XMDF_TEXT:
                            controller.lastTouchListener = new ViewerMenuListener(controller, 2);
                            controller.bottomBar.setThirdButtonListener(controller.lastTouchListener, controller.lastTouchListener);
                            break;
                    }
                }
                // For XMDF comic and both EPUB formats the third button is disabled and index 6 of
                // iconEnabledFlags is set to false along with it.
                switch (controller.content.viewerOptions.bookFormat) {
                    case XMDF_COMIC:
                    case EPUB_COMIC:
                    case EPUB_TEXT: {
                        final ViewerFooterView f = controller.bottomBar;
                        f.thirdButton.setEnabled(false);
                        f.iconEnabledFlags.set(6, Boolean.FALSE);
                    }
                }
                break;

            case 1: // メニュー非表示
                Logger2.logTrace();
                v.setVisibility(View.INVISIBLE);

                File tempFile = ViewerController.reviewThumbFile;
                Logger2.logTrace();

                controller.menuShown = false;

                // An active coupon comes first: page offset 1, search input shown, and the method
                // returns without finishing. Otherwise store samples and recommendations open the
                // after-reading page before finish, and other books simply finish.
                if (controller.inReadMode) {
                    controller.inReadMode = false;
                    controller.activity.closeOptionsMenu();
                    Logger2.logTrace();
                    boolean hasOpenedReadModeUI = controller.isCouponActive();
                    if (hasOpenedReadModeUI) {
                        controller.pageOffset = 1;
                        controller.showSearchInput();
                        return;
                    }
                    if (controller.content != null
                        && (
                        controller.content.shelfCategory == ShelfCategory.STORE_SAMPLE
                            || controller.content.shelfCategory == ShelfCategory.RECOMMEND
                    )
                    ) {
                        controller.activity.getAfterReadingGuidanceManager().openAfterReadingPage();
                    }
                    controller.activity.finish();

                } else {
                    controller.activity.closeOptionsMenu();
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
