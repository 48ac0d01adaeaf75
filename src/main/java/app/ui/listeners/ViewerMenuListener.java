/*
 * Routes clicks and touches from the viewer's menu buttons to a shared ViewerController, with the
 * integer action fixed at construction choosing which button's behaviour runs. onClick does the
 * real work: opening the bookmark screen, settings, help, table of contents and store page,
 * toggling reading direction, stepping through search hits, sharing, and jumping back and forth
 * between two reading positions. Before a position-changing action, several cases record where the
 * reader is, so the back/forward button can return there. XMDF and AEF content keeps these
 * positions as bookmarks, and every other content type keeps them as page models. bookmarkState
 * ties this together: 0 means no pair exists, while 1 and -1 alternate the direction of the next
 * back/forward jump. onTouch only switches a button icon between pressed and released and never
 * consumes the event, so onClick still follows.
 */
package app.ui.listeners;

import app.storage.PreferenceManager2;
import app.storage.CommonEnvironmentViewer;
import app.storage.PreferenceKey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.display.DeviceUtil;
import app.display.FontFamily;
import app.display.Logger2;

import app.afterreading.ContentsType;
import app.afterreading.ShelfCategory;

import app.model.ContentFormat;
import app.model.Orientation;

import app.analytics.AnalyticsTracker;

import app.alert.AlertDialogFactory;

import app.helper.PreferenceEditor;

import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.ViewerSettingsView;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.ui.features.viewer.ViewerBookmarkComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Click and touch listener for the viewer menu buttons; {@code action} selects the button.
 */
public final class ViewerMenuListener implements View.OnClickListener, View.OnTouchListener {
    /**
     * Selects which button this listener serves; onClick and onTouch both switch on it, and any
     * value outside 0–11 falls to their default branches (store product page on click, bottom-bar
     * icon 3 on touch).
     */
    public final int action;

    /**
     * Controller whose fields (position slots, bookmarkState, bars, content, navigators) this
     * listener reads and writes directly, so listeners built for different buttons on the same
     * controller share all of that state.
     */
    public final ViewerController viewer;

    public ViewerMenuListener(ViewerController viewer, int action) {
        this.action = action;
        this.viewer = viewer;
    }

    /**
     * Runs the action chosen by the action field; each case either breaks or returns early, and
     * none falls through into the next.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            // Bookmark list button. useContentsPaging is set before the screen is launched, so
            // while it stays true a further tap does nothing beyond hiding the menu.
            case 0:
                this.viewer.hideOptionMenu();
                Logger2.trace();
                if (!ViewerController.isNavigatorEnabled(this.viewer.bookmarkNavigator)) return;

                if (!this.viewer.useContentsPaging) {
                    this.viewer.useContentsPaging = true;
                    // Position taken before the bookkeeping below and before setIsInit; it is the
                    // value sent to the bookmark screen as config_bookmark.
                    BookmarkModel backupBookmark = this.viewer.bookmarkNavigator.getCurrentPos();
                    this.viewer.activity.setIsInit();
                    this.viewer.activity.mSyncControl.unregisterListeners(new boolean[]{true, true, false});
                    // Stores this activity in a static field of CommonEnvironmentViewer, where
                    // code outside this listener can reach it.
                    CommonEnvironmentViewer.activity = this.viewer.activity;
                    // XMDF and AEF content tracks history as bookmarks
                    // (savedBookmark/currentBookmark); every other type tracks page models
                    // (currentModel/lastModel).
                    if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                            || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                            || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                            ) {
                        // A nonzero bookmarkState means a back/forward pair already exists, so it
                        // is copied into the saved slots before savedBookmark is overwritten.
                        if (this.viewer.bookmarkState != 0) {
                            // Example: with bookmarkState 1, savedBookmark A and currentBookmark
                            // B, this leaves pendingBookmark A and targetBookmark B, and the next
                            // step sets savedBookmark to the current spot C.
                            this.viewer.pendingBookmark = this.viewer.savedBookmark;
                            this.viewer.targetBookmark = this.viewer.currentBookmark;
                        }
                        this.viewer.savedBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                    } else if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
                            || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
                            ) {
                        // Landscape and portrait take the same steps: an existing
                        // currentModel/lastModel pair moves to pendingModel/targetModel, then
                        // currentModel becomes the reader's current page.
                        if (this.viewer.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (this.viewer.bookmarkState != 0) {
                                this.viewer.pendingModel = this.viewer.currentModel;
                                this.viewer.targetModel = this.viewer.lastModel;
                            }
                            this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                        } else {
                            if (this.viewer.bookmarkState != 0) {
                                this.viewer.pendingModel = this.viewer.currentModel;
                                this.viewer.targetModel = this.viewer.lastModel;
                            }
                            this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                        }
                    } else {
                        // Remaining content types use page models the same way as FXL and paged
                        // EPUB.
                        if (this.viewer.bookmarkState != 0) {
                            this.viewer.pendingModel = this.viewer.currentModel;
                            this.viewer.targetModel = this.viewer.lastModel;
                        }
                        this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                    }
                    // The status bar is refreshed after the position slots change and before the
                    // bookmark screen opens over the viewer.
                    this.viewer.updateStatusBar();
                    // The bookmark screen receives the position captured before the bookkeeping,
                    // the content being read, and whether overlay markers are on; request code 256
                    // lets the activity tell this result apart from others.
                    Intent intent = new Intent(this.viewer.activity, ViewerBookmarkComposeActivity.class);
                    intent.putExtra("config_bookmark", backupBookmark);
                    intent.putExtra("viewerContents", this.viewer.content);
                    intent.putExtra("config_marker_enable", this.viewer.isOverlayEnabled());
                    this.viewer.activity.startActivityForResult(intent, 256);
                }
                break;
            // Settings button. After hiding the menu and updating window flags, it posts an empty
            // message to uiHandler and leaves the rest to that handler; with no handler, nothing
            // more happens.
            case 1:
                AnalyticsTracker.getInstance().logEvent("view_viewer_setting");
                this.viewer.hideOptionMenu();
                Logger2.trace();
                this.viewer.updateWindowFlags();
                if (this.viewer.uiHandler != null) {
                    Message msg = this.viewer.uiHandler.obtainMessage();
                    this.viewer.uiHandler.sendMessage(msg);
                }
                break;
            // Read-mode settings panel, offered only for XMDF text with an enabled settingHelper.
            // If the top and bottom bars are showing, they are hidden first so the panel does not
            // open under them.
            case 2:
                AnalyticsTracker.getInstance().logEvent("view_viewer_setting");
                if (this.viewer.content.viewerOptions.bookFormat == ContentFormat.XMDF_TEXT &&
                        ViewerController.isNavigatorEnabled(this.viewer.settingHelper)) {
                    if (this.viewer.menuShown) {
                        this.viewer.menuShown = false;
                        this.viewer.bottomBar.setVisibility(View.INVISIBLE);
                        this.viewer.topBar.setVisibility(View.INVISIBLE);
                        this.viewer.updateWindowFlags();
                    }
                    // The panel is built once and then reused: while readModeView is non-null,
                    // later opens skip this block, so its listeners are wired only on the first
                    // open.
                    if (this.viewer.readModeView == null &&
                            this.viewer.settingHelper != null &&
                            this.viewer.settingHelper.isEnable()) {
                        this.viewer.readModeView = new ViewerSettingsView(this.viewer.activity);
                        this.viewer.readModeView.setBookmarkListListener(new SettingSpinnerListener(this.viewer, 0));
                        this.viewer.readModeView.setFontSizePlusEventListener(new FontSettingListener(this.viewer, 2));
                        this.viewer.readModeView.setFontSizeMinusEventListener(new FontSettingListener(this.viewer, 1));
                        this.viewer.readModeView.setMarginEventListener(new FontSettingListener(this.viewer, 3));
                        this.viewer.readModeView.setColorThemeListListener(new SettingSpinnerListener(this.viewer, 5));
                        this.viewer.readModeView.setVolumeControlListListener(new VolumeControlListener());
                        this.viewer.readModeView.setDirectionListListener(new SettingSpinnerListener(this.viewer, 3));
                        this.viewer.readModeView.setSettingFullScreenListener(new FullScreenListener(this.viewer));
                        this.viewer.readModeView.setPageEffectListListener(new SettingSpinnerListener(this.viewer, 1));
                        this.viewer.readModeView.setTapListListener(new SettingSpinnerListener(this.viewer, 2));
                        // The font-kind spinner gets a listener only when the device's font family
                        // is ALL; otherwise that control is left without a listener.
                        if (DeviceUtil.getFontFamily() == FontFamily.ALL) {
                            this.viewer.readModeView.setFontKindListListener(new SettingSpinnerListener(this.viewer, 4));
                        }
                        // -1 for both sizes is MATCH_PARENT, so the panel fills the root layout;
                        // padding is applied after the view is attached.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                        this.viewer.rootLayout.addView(this.viewer.readModeView, lp);
                        this.viewer.applyPadding(this.viewer.readModeView);
                    }
                    // Marks the panel as being drawn. When it offers a direction setting, it
                    // records the activity's current direction as the starting direction.
                    ViewerSettingsView readModeView = this.viewer.readModeView;
                    if (readModeView != null) {
                        readModeView.isSettingViewDraw = true;
                        if (readModeView.directionAvailable) {
                            Activity settingsActivity = readModeView.activity;
                            if (settingsActivity instanceof ViewerBaseActivity) {
                                ViewerBaseActivity baseActivity = (ViewerBaseActivity) settingsActivity;
                                baseActivity.setStartConfigDirection(baseActivity.direction());
                            }
                        }
                    }
                }
                break;
            case 3:
                AnalyticsTracker.getInstance().logEvent("view_viewer_help");
                this.viewer.hideOptionMenu();
                this.viewer.activity.showHelpAccessActivity();
                break;
            // Table of contents button. It needs an enabled bookmarkSource and a visible menu;
            // otherwise it stops after logging and dismissing the tooltip, without touching the
            // position slots.
            case 4:
                AnalyticsTracker.getInstance().logEvent("view_toc");
                this.viewer.dismissTooltip();
                Logger2.trace();
                if (!ViewerController.isNavigatorEnabled(this.viewer.bookmarkSource) ||
                        !this.viewer.menuShown) break;

                // Same position bookkeeping as the bookmark list, so the spot before a chapter
                // jump can be reached again with the back/forward button.
                if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                        || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                        || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                        ) {
                    if (this.viewer.bookmarkState != 0) {
                        this.viewer.pendingBookmark = this.viewer.savedBookmark;
                        this.viewer.targetBookmark = this.viewer.currentBookmark;
                    }
                    this.viewer.savedBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                } else if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
                        || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
                        ) {
                    if (this.viewer.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (this.viewer.bookmarkState != 0) {
                            this.viewer.pendingModel = this.viewer.currentModel;
                            this.viewer.targetModel = this.viewer.lastModel;
                        }
                        this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                    } else {
                        if (this.viewer.bookmarkState != 0) {
                            this.viewer.pendingModel = this.viewer.currentModel;
                            this.viewer.targetModel = this.viewer.lastModel;
                        }
                        this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                    }
                } else {
                    if (this.viewer.bookmarkState != 0) {
                        this.viewer.pendingModel = this.viewer.currentModel;
                        this.viewer.targetModel = this.viewer.lastModel;
                    }
                    this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                }
                // Shows the index, then disables the viewer and refreshes menu visibility so the
                // index is the active view.
                this.viewer.bookmarkSource.showIndexes();
                this.viewer.disableViewer();
                this.viewer.updateMenuVisibility();
                break;
            // Back/forward button, active only with an enabled noteNavigator; at bookmarkState 0
            // nothing jumps. Example for XMDF: savedBookmark A, reader at B, state 1. A tap stores
            // B in currentBookmark, jumps to A and sets state -1. The next tap stores A in
            // savedBookmark, jumps to B and sets state 1.
            case 5:
                this.viewer.dismissTooltip();
                this.viewer.hideOptionMenu();
                if (ViewerController.isNavigatorEnabled(this.viewer.noteNavigator)) {
                    AnalyticsTracker.getInstance().logEvent("view_pageback");
                    // Jumps between the position before and after the last move and flips the state.
                    if (this.viewer.bookmarkState == 1) {
                        // In the 1 state the spot being left goes to currentBookmark or lastModel,
                        // and the jump target is savedBookmark or currentModel.
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                ) {
                            this.viewer.currentBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                            this.viewer.noteNavigator.bookMarkJump(this.viewer.savedBookmark);
                        } else if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
                                ) {
                            this.viewer.lastModel = this.viewer.bookmarkNavigator.getCurrentPos();
                            this.viewer.noteNavigator.bookMarkModelJump(this.viewer.currentModel);
                        } else {
                            this.viewer.lastModel = this.viewer.bookmarkNavigator.getCurrentPos();
                            this.viewer.noteNavigator.bookMarkModelJump(this.viewer.currentModel);
                        }
                        // The icon returns to its released look, because the jump replaces the
                        // view and the touch handler may not see the ACTION_UP.
                        this.viewer.bottomBar.updateBookmarkIcon(false);
                        this.viewer.bookmarkState = -1;
                        this.viewer.disableViewer();
                        this.viewer.updateMenuVisibility();
                    } else if (this.viewer.bookmarkState == -1) {
                        // Mirror of the 1 state: the spot being left goes to savedBookmark or
                        // currentModel, and the jump returns to currentBookmark or lastModel.
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                ) {
                            this.viewer.savedBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                            this.viewer.noteNavigator.bookMarkJump(this.viewer.currentBookmark);
                        } else if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
                                ) {
                            this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                            this.viewer.noteNavigator.bookMarkModelJump(this.viewer.lastModel);
                        } else {
                            this.viewer.currentModel = this.viewer.bookmarkNavigator.getCurrentPos();
                            this.viewer.noteNavigator.bookMarkModelJump(this.viewer.lastModel);
                        }
                        this.viewer.bottomBar.updateBookmarkIcon(false);
                        this.viewer.bookmarkState = 1;
                        this.viewer.disableViewer();
                        this.viewer.updateMenuVisibility();
                    }
                }
                break;
            // Reading-direction toggle, only when ttsController is enabled and the layout is
            // fixed. The bars are hidden first if they are showing.
            case 6:
                this.viewer.dismissTooltip();
                this.viewer.hideOptionMenu();
                if (ViewerController.isNavigatorEnabled(this.viewer.ttsController) && this.viewer.isFixedLayout()) {
                    if (this.viewer.menuShown) {
                        this.viewer.disableViewer();
                        this.viewer.updateMenuVisibility();
                    }
                    boolean currentState = this.viewer.content.viewerOptions.verticalText;
                    boolean nextState = !currentState;
                    String key = this.viewer.activity.getString(R.string.prefCurrentReadVertical);
                    PreferenceManager2 prefs = PreferenceManager2.getInstance();
                    PreferenceKey category = PreferenceKey.VIEWER_SUB_PREFERNCE;
                    // The new direction is committed to preferences before the in-memory option
                    // changes. Example: verticalText true gives nextState false, which is saved as
                    // false and logged as "horizontal".
                    PreferenceEditor.putBooleanAndCommit(prefs, key, nextState, category, category);
                    this.viewer.content.viewerOptions.verticalText = nextState;
                    Bundle analyticsParams = new Bundle();
                    String str = nextState ? "vertical" : "horizontal";
                    analyticsParams.putString("direction", str);
                    AnalyticsTracker.getInstance().logEvent("set_direction", analyticsParams);
                    String key2 = this.viewer.activity.getString(R.string.prefIsFirstViewerReadMode);
                    prefs = PreferenceManager2.getInstance();
                    // getBoolean2 defaults to true, so a missing key counts as the first use.
                    // Writing false and committing hides the read-mode badge, so this block runs
                    // only until the first toggle is saved.
                    if (prefs.getBoolean2(key2, true, category)) {
                        key2 = this.viewer.activity.getString(R.string.prefIsFirstViewerReadMode);
                        PreferenceManager2.getInstance().putBoolean(key2, false, category);
                        PreferenceManager2.getInstance().commitPreferences(category);
                        this.viewer.bottomBar.setReadModeBadgeVisible(false);
                    }
                    // The mode icon is reset to released, the activity switches to the new
                    // direction, and the read-mode view is shown with 1000L passed as its first
                    // argument.
                    this.viewer.bottomBar.updateModeIcon(false);
                    this.viewer.activity.updateReadMode(nextState);
                    this.viewer.activity.showViewerReadModeView(1000L, null);
                }
                break;
            // Sets the viewer-end and read-mode flags, and clears bookmarkState to 0, which turns
            // off the back/forward button until a new pair is recorded.
            case 7:
                this.viewer.activity.setViewerEnd(true);
                this.viewer.inReadMode = true;
                this.viewer.bookmarkState = 0;
                this.viewer.disableViewer();
                this.viewer.updateMenuVisibility();
                break;
            // Starts a search only when searchEngine is enabled; the menu is hidden either way.
            case 8:
                this.viewer.hideOptionMenu();
                if (ViewerController.isNavigatorEnabled(this.viewer.searchEngine)) {
                    AnalyticsTracker.getInstance().logEvent("search_sentence");
                    this.viewer.startSearch();
                }
                break;
            // Search step, only when layoutPending is set and the search field holds text.
            // Vertical direction calls nextSearch and horizontal calls prevSearch; case 10 uses
            // the opposite mapping.
            case 9:
                if (this.viewer.layoutPending && this.viewer.topBar.getEditText().length() > 0) {
                    // resetPending marks the first step of a new search: for XMDF/AEF content the
                    // spot where the search started is saved as pendingBookmark.
                    if (this.viewer.resetPending) {
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                )
                            this.viewer.pendingBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                        this.viewer.resetPending = false;
                    }
                    // If the direction is neither VERTICAL nor HORIZON, no search runs and
                    // pendingJump keeps its previous value, which the check below then reads.
                    if (this.viewer.pager.getDirection() ==  Orientation.VERTICAL) {
                        this.viewer.pendingJump = this.viewer.searchEngine.nextSearch(this.viewer.topBar.getEditText());
                    } else if (this.viewer.pager.getDirection() ==  Orientation.HORIZON) {
                        this.viewer.pendingJump = this.viewer.searchEngine.prevSearch(this.viewer.topBar.getEditText());
                    }
                    // A successful hit stores the found spot as targetBookmark (XMDF/AEF
                    // only).
                    if (this.viewer.pendingJump) {
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                )
                            this.viewer.targetBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                    }
                    // The keyboard is hidden after any step, whether or not a hit was found.
                    this.viewer.topBar.hideKeyboard();
                }
                break;
            // Mirror of case 9 with next and previous swapped: vertical calls prevSearch and
            // horizontal calls nextSearch; the start-spot and hit bookkeeping is the same.
            case 10:
                if (this.viewer.layoutPending && this.viewer.topBar.getEditText().length() > 0) {
                    if (this.viewer.resetPending) {
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                )
                            this.viewer.pendingBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                        this.viewer.resetPending = false;
                    }
                    if (this.viewer.pager.getDirection() ==  Orientation.VERTICAL) {
                        this.viewer.pendingJump = this.viewer.searchEngine.prevSearch(this.viewer.topBar.getEditText());
                    } else if (this.viewer.pager.getDirection() ==  Orientation.HORIZON) {
                        this.viewer.pendingJump = this.viewer.searchEngine.nextSearch(this.viewer.topBar.getEditText());
                    }
                    if (this.viewer.pendingJump) {
                        if (this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                                || this.viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
                                )
                            this.viewer.targetBookmark = this.viewer.bookmarkNavigator.getCurrentBookmark();
                    }
                    this.viewer.topBar.hideKeyboard();
                }
                break;
            // Share button. It returns early unless imageNavigator is enabled, then builds a
            // standard SEND intent. The subject is the formatted name of this content, and the
            // text is the formatted name taken from the link navigator's viewer status.
            case 11:
                if (!ViewerController.isNavigatorEnabled(this.viewer.imageNavigator)) return;
                if (!ViewerController.isNavigatorEnabled(this.viewer.imageNavigator)) return;

                Intent intentShare = new Intent("android.intent.action.SEND");
                String linkText = this.viewer.formatProgressText(this.viewer.linkNavigator.getViewerStatus().contents.getContentsName());
                intentShare.addFlags(1);
                // The MIME type comes from the resourceBundle entry textType, trimmed of
                // surrounding whitespace.
                intentShare.setType(ViewerController.resourceBundle.getString("textType").trim());
                intentShare.putExtra("android.intent.extra.SUBJECT", this.viewer.formatProgressText(this.viewer.content.getContentsName()));
                intentShare.putExtra("android.intent.extra.TEXT", linkText);
                // Stays false when launching the chooser throws, in which case only a dialog with
                // a cancel button is shown. The share event is still logged below in both cases.
                boolean canEndReadingStatistics = false;
                try {
                    this.viewer.activity.startActivity(Intent.createChooser(intentShare, this.viewer.activity.getString(R.string.common_menu_share_title)));
                    canEndReadingStatistics = true;
                } catch (Exception e) {
                    AlertDialogFactory.createBuilder(this.viewer.activity).setTitle(R.string.common_menu_share_dialog_title)
                            .setMessage(this.viewer.activity.getString(R.string.common_menu_share_dialog_message))
                            .setNegativeButton(this.viewer.activity.getString(R.string.common_menu_title_cancel), new DismissClickListener(0)).show();
                }
                Bundle shareGaParam = new Bundle();
                // RECOMMEND and STORE_SAMPLE are logged as sample, SHELF as normal and
                // FREE_READING as free; any other category leaves content_type unset.
                ShelfCategory shareContentsCategory = this.viewer.content.shelfCategory;
                if (shareContentsCategory == ShelfCategory.RECOMMEND) {
                    shareGaParam.putString("content_type", "sample");
                } else if (shareContentsCategory == ShelfCategory.SHELF) {
                    shareGaParam.putString("content_type", "normal");
                } else if (shareContentsCategory == ShelfCategory.STORE_SAMPLE) {
                    shareGaParam.putString("content_type", "sample");
                } else if (shareContentsCategory == ShelfCategory.FREE_READING) {
                    shareGaParam.putString("content_type", "free");
                }
                // Title ID and volume number are joined with no separator; for example, "T100" and
                // "3" give "T1003".
                shareGaParam.putString("item_id", this.viewer.content.getTitleID() + this.viewer.content.getVolNo());
                AnalyticsTracker.getInstance().logEvent("share", shareGaParam);
                // Reading statistics are ended only after the chooser actually launched.
                if (canEndReadingStatistics) {
                    this.viewer.activity.endReadingStatistics(true);
                    break;
                }
                break;
            // Store product page for every unmatched action. The URL variant argument is 2 for
            // SHELF, 4 for RECOMMEND and 1 otherwise. bookmarkState is cleared to 0 before the
            // store screen opens.
            default:
                String bookUrl;
                ShelfCategory shelfCategory = this.viewer.content.shelfCategory;
                if (shelfCategory == ShelfCategory.SHELF) {
                    bookUrl = WebViewUtil.getBLSiteURL(this.viewer.content.getTitleID(), this.viewer.content.getVolNo(), 2);
                } else if (shelfCategory == ShelfCategory.RECOMMEND) {
                    bookUrl = WebViewUtil.getBLSiteURL(this.viewer.content.getTitleID(), this.viewer.content.getVolNo(), 4);
                } else {
                    bookUrl = WebViewUtil.getBLSiteURL(this.viewer.content.getTitleID(), this.viewer.content.getVolNo(), 1);
                }
                Bundle gaParams = new Bundle();
                gaParams.putString("select", "cover");
                gaParams.putString("select_from_viewer", "product");
                AnalyticsTracker.getInstance().logEvent("view_store_product", gaParams);
                this.viewer.bookmarkState = 0;
                this.viewer.activity.showStoreAccessActivity(bookUrl, this.viewer.content.getContentsID());
                break;
        }
    }

    /**
     * Shows a pressed icon on ACTION_DOWN and releases it on ACTION_UP; other actions such as MOVE
     * or CANCEL leave the icon as it is. Every case returns false, so the event is not consumed
     * and the click listener still fires.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (action) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(1, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(1, false);
                }
                return false;
            case 1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(6, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(6, false);
                }
                return false;
            case 2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(6, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(6, false);
                }
                return false;
            case 3:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(7, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(7, false);
                }
                return false;
            case 4:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(0, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(0, false);
                }
                return false;
            // The back/forward icon reacts only when a pair exists (state 1 or -1); at state 0
            // touches leave it unchanged.
            case 5:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.viewer.bookmarkState == 1) {
                        this.viewer.bottomBar.updateBookmarkIcon(true);
                    } else if (this.viewer.bookmarkState == -1) {
                        this.viewer.bottomBar.updateBookmarkIcon(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (this.viewer.bookmarkState == 1) {
                        this.viewer.bottomBar.updateBookmarkIcon(false);
                    } else if (this.viewer.bookmarkState == -1) {
                        this.viewer.bottomBar.updateBookmarkIcon(false);
                    }
                }
                return false;
            // Reacts only in fixed layout, the same condition the click handler needs for the
            // direction toggle.
            case 6:
                if (this.viewer.isFixedLayout()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.viewer.bottomBar.updateModeIcon(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.viewer.bottomBar.updateModeIcon(false);
                    }
                }
                return false;
            case 7:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.topBar.setIconState(0, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.topBar.setIconState(0, false);
                }
                return false;
            case 8:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(4, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(4, false);
                }
                return false;
            // Search-step icons react only while layoutPending is set, matching the condition that
            // onClick checks before searching.
            case 9:
                if (this.viewer.layoutPending) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.viewer.topBar.setIconState(2, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.viewer.topBar.setIconState(2, false);
                    }
                }
                return false;
            case 10:
                if (this.viewer.layoutPending) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.viewer.topBar.setIconState(3, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.viewer.topBar.setIconState(3, false);
                    }
                }
                return false;
            case 11:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(5, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(5, false);
                }
                return false;
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.viewer.bottomBar.updateIcon(3, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.viewer.bottomBar.updateIcon(3, false);
                }
                return false;
        }
    }
}
