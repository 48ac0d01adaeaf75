/*
 * Builds and drives the reader viewer's menu chrome: the header search bar, the popup page tip,
 * the option menu and the footer, with their buttons wired to ViewerMenuListener codes. Menu state
 * lives in menuShown and searchMode. Closing goes through disableViewer or resetSearchState, then
 * updateMenuVisibility, which sets visibility and calls updateLayout or updateWindowFlags to fit
 * the bars to the window insets. The reading position is kept twice, as BookMark fields for XMDF
 * and AEF books and as BookmarkModel fields for the rest, and bookmarkState 1 marks a change. Page
 * labels and the read percentage come from pager, which the constructor leaves null like the other
 * feature fields.
 */
package app.ui.listeners;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import app.decor.DecorViewWrapper;

import app.features.ContentsInfo;
import app.feature.DirectionFeature;
import app.feature.FontSizeChanger;
import app.feature.MarkerFeature;
import app.features.MenuAnimation;
import app.feature.PerType;
import app.feature.NextPageFeature;
import app.feature.PrevPageFeature;
import app.feature.ProgressFeature;
import app.feature.ReadModeFeature;
import app.feature.SearchBarFeature;
import app.feature.SettingsFeature;
import app.feature.ShelfFeature;
import app.feature.ViewerStatusFeature;

import app.storage.AccessErrorHandler;
import app.storage.BookApi;
import app.storage.PreferenceManager2;
import app.storage.CallerSource;
import app.storage.PreferenceKey;
import app.storage.ReaderDatabase;
import app.storage.ReaderFlags;

import app.ui.ScreenSize;

import app.ui.events.AttachDispatcher;
import app.ui.events.ClickDispatcher;
import app.ui.events.TouchDispatcher;

import app.dialog.SearchKeyListener;

import app.alert.AlertDialogFactory;

import app.decode.ViewerWrapper;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ViewerLayoutMode;

import app.afterreading.ContentsType;
import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;

import app.model.Orientation;

import app.prefs.CouponPreferences;
import app.prefs.ViewerSettings;

import viewer.guidance.AfterReadingDialog;

import freereadhistory.CancelClickListener;

import app.error.BookmarkException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import jp.telbevo.reader.commonmenu.viewer.BookmarkClickListener;
import jp.telbevo.reader.commonmenu.viewer.BookmarkItem;
import jp.telbevo.reader.commonmenu.viewer.ContentEventListener;
import jp.telbevo.reader.commonmenu.viewer.PopupMenuLayout;
import jp.telbevo.reader.commonmenu.viewer.SearchBarView;
import jp.telbevo.reader.commonmenu.viewer.SelectEndMarkerView;
import jp.telbevo.reader.commonmenu.viewer.SelectStartMarkerView;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.ViewerFooterView;
import jp.telbevo.reader.commonmenu.viewer.ViewerSettingsView;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.co.welrirel.android.xmdf.BookMark;

/**
 * All state is held in public, mutable fields, so the meaning of each field is shared with every
 * class that touches them.
 */
public final class ViewerController {

    /**
     * Builds every view once, here: the page tip, the header, the option menu and the footer.
     * Fixed-layout books return early, before the reflowable-only step that disables and locks the
     * footer's eleventh button. All feature fields stay null until set later.
     */
    public ViewerController(ViewerBaseActivity viewerbaseactivity, ViewerBook viewerbook) {
        // The hidden offsets are where a bar rests off screen; with headerHeight 50, footerHeight
        // 60 and pageBarHeight 20, the header hides at -50 and the footer at 80, and show and hide
        // run between that offset and 0.
        float hiddenHeaderOffset;
        float hiddenFooterOffset;
        // Fade in while sliding the header down and the footer up into place
        showAnimations = new MenuAnimation[]{new MenuAnimation(0.0F, 1.0F, hiddenHeaderOffset = headerHeight * -1.0F, 0.0F),
                new MenuAnimation(0.0F, 1.0F, hiddenFooterOffset = (footerHeight + pageBarHeight) * 1.0F, 0.0F)};
        // Fade out while sliding the header and footer out of the screen
        hideAnimations = new MenuAnimation[]{new MenuAnimation(1.0F, 0.0F, 0.0F, hiddenHeaderOffset),
                new MenuAnimation(1.0F, 0.0F, 0.0F, hiddenFooterOffset)};
        // Each field is set to its default before activity and content are assigned, so every
        // state flag starts known: menu hidden, not in search, bookmarkState 0, and resetPending
        // true.
        activity = null;
        content = null;
        topBar = null;
        statusBar = null;
        navBar = null;
        bottomBar = null;
        textSearcher = null;
        optionMenu = null;
        rootLayout = null;
        pageTip = null;
        hideTimer = null;
        pager = null;
        bookmarkSource = null;
        bookmarkNavigator = null;
        markerNavigator = null;
        linkNavigator = null;
        noteNavigator = null;
        ttsController = null;
        searchEngine = null;
        imageNavigator = null;
        menuShown = false;
        footerOffset = 0;
        pendingRefresh = false;
        useContentsPaging = false;
        forceUpdatePageText = false;
        pageLabel = null;
        direction = Orientation.NONE;
        resetPending = true;
        pendingJump = false;
        readModeView = null;
        settingHelper = null;
        inReadMode = false;
        lastTouchListener = null;
        searchMode = false;
        layoutPending = false;
        bookmarkState = 0;
        // Four fresh BookMark and four fresh BookmarkModel objects keep the swap and compare
        // methods from meeting null before any position is recorded.
        savedBookmark = new BookMark();
        pendingBookmark = new BookMark();
        currentBookmark = new BookMark();
        targetBookmark = new BookMark();
        currentModel = new BookmarkModel();
        pendingModel = new BookmarkModel();
        lastModel = new BookmarkModel();
        targetModel = new BookmarkModel();
        pageOffset = 0;
        statusBarHeight = 0;
        statusBarPadded = false;
        uiHandler = null;
        activity = viewerbaseactivity;
        content = viewerbook;
        // rootLayout is created empty here; nothing in this class adds children to it.
        rootLayout = new FrameLayout(activity);
        hideTimer = new ViewerWrapper(new DecorViewWrapper(this, 22));
        // The page tip is a PopupWindow that wraps its content and shows a centred 24-unit
        // TextView on half-transparent black; dismissTooltip closes it and needs popupWindow to be
        // non-null.
        PopupMenuLayout popupMenuLayout = new PopupMenuLayout(viewerbaseactivity);
        popupMenuLayout.popupWindow = null;
        popupMenuLayout.textView = null;
        popupMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        TextView textView = new TextView(viewerbaseactivity);
        popupMenuLayout.textView = textView;
        textView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        textView.setTextSize(24.0F);
        textView.setTextColor(-1);
        textView.setGravity(17);
        textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        PopupWindow popupWindow = new PopupWindow(popupMenuLayout);
        popupMenuLayout.popupWindow = popupWindow;
        popupWindow.setContentView(textView);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        pageTip = popupMenuLayout;
        // The hide timer is built around this controller and code 22; disableViewer calls
        // update(1) on it each time the menu closes.
        DecorViewWrapper timerCallback = new DecorViewWrapper(this, 22);
        hideTimer = new ViewerWrapper(timerCallback);
        // Each SearchBarView field is cleared first and then looked up in the inflated header
        // layout. A lookup that finds no view leaves its field null, and the listener setup that
        // follows would then throw.
        SearchBarView searchBar = new SearchBarView(viewerbaseactivity);
        searchBar.topLayout = null;
        searchBar.bottomLayout = null;
        searchBar.bookName = "";
        searchBar.authorName = "";
        searchBar.bookNameView = null;
        searchBar.authorNameView = null;
        searchBar.backShelfLayout = null;
        searchBar.optionMenuLayout = null;
        searchBar.mSearchClearLayout = null;
        searchBar.normalSearchLayout = null;
        searchBar.leftSearchLayout = null;
        searchBar.rightSearchLayout = null;
        searchBar.mEditText = null;
        searchBar.searchDialogLayout = null;
        searchBar.viewWidth = 0;
        searchBar.topLayout = (LinearLayout) viewerbaseactivity.getLayoutInflater().inflate(2131492978, null);
        searchBar.mSearchClearLayout = (LinearLayout) searchBar.topLayout.findViewById(2131296725);
        searchBar.bottomLayout = (LinearLayout) searchBar.topLayout.findViewById(2131296414);
        searchBar.bookNameView = (TextView) searchBar.topLayout.findViewById(2131296425);
        searchBar.authorNameView = (TextView) searchBar.topLayout.findViewById(2131296371);
        searchBar.backShelfLayout = (LinearLayout) searchBar.topLayout.findViewById(2131296381);
        searchBar.optionMenuLayout = (LinearLayout) searchBar.topLayout.findViewById(2131297055);
        searchBar.normalSearchLayout = (LinearLayout) searchBar.topLayout.findViewById(2131297186);
        searchBar.leftSearchLayout = (LinearLayout) searchBar.topLayout.findViewById(2131296827);
        searchBar.rightSearchLayout = (LinearLayout) searchBar.topLayout.findViewById(2131297151);
        searchBar.mEditText = (EditText) searchBar.topLayout.findViewById(2131297179);
        searchBar.searchDialogLayout = (LinearLayout) searchBar.topLayout.findViewById(2131297180);
        searchBar.addView(searchBar.topLayout);
        searchBar.setVisibility(4);
        topBar = searchBar;
        // the header shows the book's name and author (the viewer's menu preparation reads them)
        searchBar.setBookName(viewerbook.getContentsName());
        searchBar.setAuthorName(viewerbook.getAuthorName());
        // One listener instance serves both click and touch on the back-to-shelf area, so its code
        // 7 handles both kinds of event.
        ViewerMenuListener backShelfClickListener = new ViewerMenuListener(this, 7);
        searchBar.backShelfLayout.setOnClickListener(backShelfClickListener);
        searchBar.backShelfLayout.setOnTouchListener(backShelfClickListener);
        searchBar.setIconState(0, false);
        ViewerMenuListener backClickListener = new ViewerMenuListener(this, 8);
        ViewerMenuListener fontSizeClickListener = new ViewerMenuListener(this, 12);
        ViewerMenuListener brightnessClickListener = new ViewerMenuListener(this, 11);
        ViewerMenuListener pageJumpListener = new ViewerMenuListener(this, 3);
        // The option menu's back item is hidden but still wired. Brightness and page jump are
        // shown, each with a HighlightTouchListener indexed 0 to 2 for its press highlight.
        optionMenu = (LinearLayout) activity.getLayoutInflater().inflate(2131492979, null);
        View backItem = (LinearLayout) optionMenu.findViewById(2131297059);
        backItem.setVisibility(8);
        backItem.setOnClickListener(backClickListener);
        backItem.setOnTouchListener(new HighlightTouchListener(0));
        View brightnessItem = (LinearLayout) optionMenu.findViewById(2131297061);
        brightnessItem.setVisibility(0);
        brightnessItem.setOnClickListener(brightnessClickListener);
        brightnessItem.setOnTouchListener(new HighlightTouchListener(1));
        View pageJumpItem = (LinearLayout) optionMenu.findViewById(2131297056);
        pageJumpItem.setVisibility(0);
        pageJumpItem.setOnClickListener(pageJumpListener);
        pageJumpItem.setOnTouchListener(new HighlightTouchListener(2));
        // The header's option button uses dispatcher objects rather than a ViewerMenuListener:
        // clicks go through ClickDispatcher code 3 and touches through TouchDispatcher code 1.
        SearchBarView bar = topBar;
        ClickDispatcher clickDispatcher = new ClickDispatcher(this, 3);
        TouchDispatcher touchDispatcher = new TouchDispatcher(this, 1);
        View optionButton = bar.optionMenuLayout;
        optionButton.setVisibility(0);
        optionButton.setOnClickListener(clickDispatcher);
        optionButton.setOnTouchListener(touchDispatcher);
        bar.setIconState(4, false);
        Logger2.traceCall();
        // The fourth footer button reuses the option menu's page-jump listener, so both open the
        // same action. Its enabled flag sits at icon slot 7, and the sixth (font size) sits at
        // slot 3, so slot numbers don't follow button numbers.
        ViewerFooterView footer = new ViewerFooterView(viewerbaseactivity, viewerbook);
        bottomBar = footer;
        footer.fourthButton.setOnClickListener(pageJumpListener);
        footer.fourthButton.setOnTouchListener(pageJumpListener);
        footer.fourthButton.setEnabled(true);
        ArrayList flags = footer.iconEnabledFlags;
        Boolean enabled = Boolean.TRUE;
        flags.set(7, enabled);
        bottomBar.updateIcon(6, false);
        ViewerFooterView footer1 = bottomBar;
        footer1.sixthButton.setOnClickListener(fontSizeClickListener);
        footer1.sixthButton.setOnTouchListener(fontSizeClickListener);
        footer1.sixthButton.setEnabled(true);
        footer1.iconEnabledFlags.set(3, enabled);
        ViewerMenuListener viewermenulistener = new ViewerMenuListener(this, 6);
        // The eleventh button gets listener code 6 for click and touch, but only fixed-layout
        // books keep it enabled; the tail of the constructor locks it for others.
        bottomBar.setEleventhButtonListener(viewermenulistener, viewermenulistener);
        // The other footer buttons by their icons: table of contents, bookmark list, settings,
        // page back, search and share; the header's search field, its backward and forward
        // buttons and its clear button. The two spare buttons have no action.
        setButtonListener(bottomBar.firstButton, new ViewerMenuListener(this, 4), 0);
        setButtonListener(bottomBar.secondButton, new ViewerMenuListener(this, 0), 1);
        ViewerMenuListener settingsListener = new ViewerMenuListener(this, 1);
        bottomBar.setThirdButtonListener(settingsListener, settingsListener);
        setButtonListener(bottomBar.fifthButton, new ViewerMenuListener(this, 5), 2);
        setButtonListener(bottomBar.seventhButton, new ViewerMenuListener(this, 8), 4);
        setButtonListener(bottomBar.eighthButton, new ViewerMenuListener(this, 11), 5);
        setButtonListener(searchBar.leftSearchLayout, new ViewerMenuListener(this, 9), -1);
        setButtonListener(searchBar.rightSearchLayout, new ViewerMenuListener(this, 10), -1);
        searchBar.setSearchEditTextWatcherEvent(new SearchTextWatcher(this, 0));
        searchBar.setSearchEditClearLayout(new FontSettingListener(this, 0));
        // Fixed-layout books show the read-mode badge unless the sub-preference, which defaults to
        // true, is false, then return before the locking step below.
        if (isFixedLayout()) {
            Context context = activity;
            if (PreferenceManager2.getInstance().getBoolean(context.getString(2131821251), true, PreferenceKey.VIEWER_SUB_PREFERNCE)) {
                bottomBar.setReadModeBadgeVisible(true);
            }
            return;
        }
        // Reflowable books get the eleventh button disabled, its icon flag at slot 10 cleared, and
        // isLocked set.
        ViewerFooterView footer2 = bottomBar;
        footer2.eleventhButton.setEnabled(false);
        footer2.iconEnabledFlags.set(10, Boolean.FALSE);
        footer2.isLocked = true;
    }

    /** Gives a menu button its listener; a footer button's icon slot (buttonIds order, or -1) is enabled. */
    private void setButtonListener(View button, ViewerMenuListener listener, int iconSlot) {
        // Click and touch share the listener, as in the constructor. Flag list set() replaces an
        // element, so iconSlot must already be a valid index of iconEnabledFlags, or it throws
        // IndexOutOfBoundsException.
        button.setOnClickListener(listener);
        button.setOnTouchListener(listener);
        button.setEnabled(true);
        if (iconSlot >= 0) {
            bottomBar.iconEnabledFlags.set(iconSlot, Boolean.TRUE);
        }
    }

    /**
     * Null-safe enablement test used before every feature call in this class: a null feature
     * counts as disabled.
     */
    public static boolean isNavigatorEnabled(ContentsInfo contentsinfo) {
        boolean flag;
        if (contentsinfo != null) {
            flag = contentsinfo.isEnable();
        } else {
            flag = false;
        }
        Logger2.traceCall();
        return flag;
    }

    /**
     * Makes the pending position the saved one and the target the current one, picking BookMark
     * fields for XMDF and the two AEF types and BookmarkModel fields for the rest. It does nothing
     * while bookmarkState is 0, and it doesn't reset bookmarkState. Fields are copied by
     * reference, so the pairs share objects after the swap.
     */
    public final void swapPendingState() {
        if (bookmarkState == 0) {
            return;
        }
        if (content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF ||
                content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF ||
                content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
            savedBookmark = pendingBookmark;
            currentBookmark = targetBookmark;
        } else if (content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL ||
                content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE) {
            currentModel = pendingModel;
            lastModel = targetModel;
        } else {
            currentModel = pendingModel;
            lastModel = targetModel;
        }
    }

    /**
     * Tries the new BookMark as current and compares it with savedBookmark by offset and flow ID.
     * Example: saved at offset 120 in flow 3, new at 120 in flow 3: the previous current is put
     * back and nothing is flagged. New at 121: it stays current, bookmarkState becomes 1 and the
     * footer's bookmark icon is refreshed.
     */
    public final void setPendingBookmark(BookMark bookmark) {
        BookMark bookmark1 = currentBookmark;
        currentBookmark = bookmark;
        if (bookmark.getOffset() == savedBookmark.getOffset() &&
                currentBookmark.getFlowID() == savedBookmark.getFlowID()) {
            currentBookmark = bookmark1;
            return;
        }
        bookmarkState = 1;
        bottomBar.updateBookmarkIcon(false);
    }

    /**
     * The BookmarkModel counterpart of setPendingBookmark compares page numbers only. A different
     * page from currentModel keeps the new model as lastModel and sets bookmarkState 1. The same
     * page restores the previous lastModel, so repeated calls on one page change nothing.
     */
    public final void setPendingModel(BookmarkModel bookmarkmodel) {
        BookmarkModel bookmarkmodel1 = lastModel;
        lastModel = bookmarkmodel;
        if (bookmarkmodel.getPageNo() != currentModel.getPageNo()) {
            bookmarkState = 1;
            bottomBar.updateBookmarkIcon(false);
            return;
        }
        lastModel = bookmarkmodel1;
    }

    /**
     * Sets the header and footer side and bottom margins from orientation, layout mode and
     * rotation, and does nothing when the viewer setting is false. It ends with updateLayout,
     * which rewrites these same margins from the live insets when they are available and differ,
     * so the inset values win where both apply.
     */
    public final void updateMargins() {
        if (!ViewerSettings.readBooleanSetting(activity)) {
            return;
        }
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) topBar.getLayoutParams();
        int i;
        if (ViewerSettings.readBooleanSetting(activity)) {
            i = 0;
        } else {
            i = DeviceUtil.getNavBarSize(activity);
        }
        // Orientation 1 clears the header's side margins. Orientation 2 in BESIDE mode sets the
        // right margin on rotation 1 and the left on rotation 3. Other cases keep the margins as
        // they were.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation != 1) {
            if (orientation == 2 && DeviceUtil.getLayoutMode(activity) == ViewerLayoutMode.BESIDE) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                if (rotation != 1) {
                    if (rotation == 3) {
                        layoutparams.leftMargin = i;
                    }
                } else {
                    layoutparams.rightMargin = i;
                }
            }
        } else {
            layoutparams.rightMargin = 0;
            layoutparams.leftMargin = 0;
        }
        topBar.setLayoutParams(layoutparams);
        // The footer parameters are copied into a new FrameLayout.LayoutParams before any change,
        // so the footer's current object is never edited in place.
        FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(bottomBar.getLayoutParams());
        int j;
        if (ViewerSettings.readBooleanSetting(activity)) {
            j = 0;
        } else {
            j = DeviceUtil.getNavBarSize(activity);
        }
        // In multi-window the footer spacing comes from the bottom inset of the combined masks 519
        // and 128. Before the footer has insets, its current bottom margin is kept, if its
        // parameters are FrameLayout ones.
        if (ViewerSettings.readBooleanSetting(activity) && ShelfUtil.isInMultiWindow(activity)) {
            ViewerFooterView footer = bottomBar;
            WindowInsetsCompat insetsHolder = ViewCompat.getRootWindowInsets(footer);
            if (insetsHolder != null) {
                WindowInsetsCompat impl = insetsHolder;
                Insets systemInsets = impl.getInsets(519);
                j = Insets.max(impl.getInsets(128), systemInsets).bottom;
            } else {
                ViewGroup.LayoutParams footerParams = bottomBar.getLayoutParams();
                if (footerParams instanceof FrameLayout.LayoutParams) {
                    j = ((FrameLayout.LayoutParams) footerParams).bottomMargin;
                }
            }
        }
        // The bottom padding is computed once from j and used for both orientation 1 and landscape
        // outside BESIDE mode; in BESIDE landscape the footer takes j as a side margin and a
        // bottom margin of 0.
        int bottomPadding = DeviceUtil.getBottomPadding(activity, j);
        int orientation1 = activity.getResources().getConfiguration().orientation;
        if (orientation1 != 1) {
            if (orientation1 == 2) {
                if (DeviceUtil.getLayoutMode(activity) == ViewerLayoutMode.BESIDE) {
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation != 1) {
                        if (rotation == 3) {
                            layoutparams1.rightMargin = 0;
                            layoutparams1.leftMargin = j;
                        }
                    } else {
                        layoutparams1.rightMargin = j;
                        layoutparams1.leftMargin = 0;
                    }
                    layoutparams1.bottomMargin = 0;
                } else {
                    layoutparams1.bottomMargin = bottomPadding;
                }
            }
        } else {
            layoutparams1.bottomMargin = bottomPadding;
            layoutparams1.rightMargin = 0;
            layoutparams1.leftMargin = 0;
        }
        bottomBar.setLayoutParams(layoutparams1);
        updateLayout();
    }

    /**
     * Fits the header, the status spacer, the footer and the nav spacer to the window insets. It
     * does nothing until all four views exist and the header has parameters.
     */
    public final void updateLayout() {
        View header = topBar;
        if (header == null || bottomBar == null || statusBar == null || navBar == null) {
            return;
        }
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) header.getLayoutParams();
        if (layoutparams == null) {
            return;
        }
        SearchBarView bar = topBar;
        WindowInsetsCompat insetsHolder = ViewCompat.getRootWindowInsets(bar);
        // With no root insets yet, which happens before the header is attached, an
        // AttachDispatcher is registered and layout stops; a listener is added on every such call.
        if (insetsHolder == null) {
            topBar.addOnAttachStateChangeListener(new AttachDispatcher(this, 1));
            return;
        }
        WindowInsetsCompat impl = insetsHolder;
        Insets systemInsets = impl.getInsets(519);
        // Each side takes the larger of the two masks' insets. Example: a status inset of 63 and a
        // cutout inset of 80 at the top give top 80.
        Insets insets = Insets.max(impl.getInsets(128), systemInsets);
        int top = insets.top;
        int right = insets.right;
        int left = insets.left;
        int bottom = insets.bottom;
        // In multi-window both spacers collapse to height 0, but the header margins still take the
        // full insets. Example: top 63 and bottom 126 give spacers of 63 and 126 in full screen
        // and 0 and 0 in multi-window.
        boolean inMultiWindow = ShelfUtil.isInMultiWindow(activity);
        int navSpace = 0;
        int statusSpace;
        if (inMultiWindow) {
            statusSpace = 0;
        } else {
            statusSpace = top;
        }
        if (!inMultiWindow) {
            navSpace = bottom;
        }
        int bottomPadding = DeviceUtil.getBottomPadding(activity, bottom);
        FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        FrameLayout.LayoutParams statusParams = (FrameLayout.LayoutParams) statusBar.getLayoutParams();
        FrameLayout.LayoutParams navParams = (FrameLayout.LayoutParams) navBar.getLayoutParams();
        // setLayoutParams requests a new layout, so the views are written only when a margin, a
        // spacer height or a missing parameter object differs from the target. Repeated calls with
        // the same insets then do no layout work.
        if (layoutparams.topMargin != top || layoutparams.leftMargin != left || layoutparams.bottomMargin != bottom
                || layoutparams.rightMargin != right || footerParams == null || footerParams.bottomMargin != bottomPadding
                || footerParams.leftMargin != left || footerParams.rightMargin != right || statusParams == null
                || statusParams.height != statusSpace || navParams == null || navParams.height != navSpace) {
            layoutparams.topMargin = top;
            layoutparams.leftMargin = left;
            layoutparams.bottomMargin = bottom;
            layoutparams.rightMargin = right;
            topBar.setLayoutParams(layoutparams);
            FrameLayout.LayoutParams statusParams1 = (FrameLayout.LayoutParams) statusBar.getLayoutParams();
            statusParams1.height = statusSpace;
            statusBar.setLayoutParams(statusParams1);
            FrameLayout.LayoutParams footerParams1 = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            footerParams1.bottomMargin = bottomPadding;
            footerParams1.leftMargin = left;
            footerParams1.rightMargin = right;
            bottomBar.setLayoutParams(footerParams1);
            ViewerBaseActivity viewerbaseactivity = activity;
            ScreenSize screenSize = DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(viewerbaseactivity), viewerbaseactivity);
            // Footer buttons are laid out across the screen width less the left and right insets,
            // at the static footerHeight.
            bottomBar.layoutButtons(screenSize.width - left - right, footerHeight);
            FrameLayout.LayoutParams navParams1 = (FrameLayout.LayoutParams) navBar.getLayoutParams();
            navParams1.height = navSpace;
            navParams1.gravity = 80;
            navBar.setLayoutParams(navParams1);
        }
    }

    /**
     * The status bar height is checked first, then window flag 1024 is cleared in multi-window and
     * added otherwise, but only when the viewer setting is true. Layout runs last, so it sees the
     * new flags.
     */
    public final void updateWindowFlags() {
        updateStatusBar();
        if (ViewerSettings.readBooleanSetting(activity)) {
            Window window = activity.getWindow();
            if (ShelfUtil.isInMultiWindow(activity)) {
                window.clearFlags(1024);
            } else {
                window.addFlags(1024);
            }
        }
        updateLayout();
    }

    /**
     * Runs only for a null book or a verified account. The search dialog is made on first use and
     * kept in textSearcher for later calls; an open menu is then closed through restoreMenu.
     */
    public final void showSearchInput() {
        Logger2.traceCall();
        ViewerBook book = this.content;
        if (book == null || book.accountVerified) {
            activity.getWindow().setSoftInputMode(32);
            if (textSearcher == null) {
                textSearcher = new AfterReadingDialog(activity, this.content);
            }
            textSearcher.show();
            if (menuShown) {
                restoreMenu();
            }
        }
    }

    /**
     * Marks the menu closed and disables both bars, but doesn't hide them; callers follow with
     * updateMenuVisibility. When pager is enabled, the footer's seek bar listener is removed so
     * page moves stop reaching it while the menu is closed.
     */
    public final void disableViewer() {
        Logger2.traceCall();
        menuShown = false;
        hideTimer.update(1);
        topBar.setEnabled(false);
        bottomBar.setEnabled(false);
        if (isNavigatorEnabled(pager)) {
            bottomBar.setSeekBarEvent(null);
        }
        activity.updateReadProgressMax();
    }

    /**
     * Needs readModeView and settingHelper to be non-null. It hides the settings view, and if
     * direction could change and the activity's direction now differs from the one it started
     * with, shows the read-mode view with 1500L. It then drops the view and ends the setting
     * helper.
     */
    public final void endReadMode() {
        ViewerSettingsView settingsView = readModeView;
        settingsView.isSettingViewDraw = false;
        settingsView.setVisibility(View.GONE);
        if (settingsView.directionAvailable) {
            Activity activity1 = settingsView.activity;
            if (activity1 instanceof ViewerBaseActivity) {
                ViewerBaseActivity viewerbaseactivity = (ViewerBaseActivity) activity1;
                if (viewerbaseactivity.getStartConfigDirection() != viewerbaseactivity.direction()) {
                    ((ViewerBaseActivity) settingsView.activity).showViewerReadModeView(1500L, null);
                }
            }
        }
        readModeView = null;
        settingHelper.endSetting();
        // System.gc only asks the VM to collect; the dropped settings view may be reclaimed later
        // or not at all.
        System.gc();
    }

    /**
     * Pads the view by the decor view's insets for mask 647; before the decor view has insets, the
     * view's padding stays as it was.
     */
    public final void applyPadding(View view) {
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsCompat insetsHolder = ViewCompat.getRootWindowInsets(decorView);
        if (insetsHolder != null) {
            Insets insets = insetsHolder.getInsets(647);
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    /**
     * Applies menuShown to the screen: it always hides the option menu first and always disables
     * the header's search field. A caller that wants the field shown must enable it after this
     * call, as refreshSearchBar and startSearch do.
     */
    public final void updateMenuVisibility() {
        Logger2.traceCall();
        hideOptionMenu();
        int visibility;
        if (menuShown) {
            activity.getWindow().setStatusBarColor(0);
            updateLayout();
            // When the menu opens with the setting on and a navigation bar present, the footer's
            // bottom margin is recomputed: from the live bottom inset in multi-window, from the
            // current margin if there are no insets yet, and from 0 in full screen.
            if (ViewerSettings.readBooleanSetting(activity) && DeviceUtil.getNavBarSize(activity) > 0 && DeviceUtil.getNavBarSize(activity) > 0) {
                FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                if (layoutparams != null) {
                    int j;
                    if (ShelfUtil.isInMultiWindow(activity)) {
                        ViewerFooterView footer = bottomBar;
                        WindowInsetsCompat insetsHolder = ViewCompat.getRootWindowInsets(footer);
                        if (insetsHolder != null) {
                            WindowInsetsCompat impl = insetsHolder;
                            Insets systemInsets = impl.getInsets(519);
                            j = Insets.max(impl.getInsets(128), systemInsets).bottom;
                        } else {
                            j = layoutparams.bottomMargin;
                        }
                    } else {
                        j = 0;
                    }
                    layoutparams.bottomMargin = DeviceUtil.getBottomPadding(activity, j);
                    bottomBar.setLayoutParams(layoutparams);
                }
            }
            visibility = 0;
        } else {
            // When the menu closes, the activity's menu is closed and updateWindowFlags re-applies
            // the window flags and the layout.
            activity.inVisibleMenu(false);
            activity.closeOptionsMenu();
            activity.getWindow().setStatusBarColor(0);
            updateWindowFlags();
            visibility = 8;
        }
        topBar.setVisibility(visibility);
        topBar.setSearchDialogEnable(false);
        bottomBar.setVisibility(visibility);
    }

    /**
     * Checks the stored status bar height against the screen range. It does nothing while the
     * stored value is valid and no earlier fallback is pending.
     */
    public final void updateStatusBar() {
        if (!isScreenSizeInvalid(statusBarHeight) && !statusBarPadded) {
            return;
        }
        statusBarPadded = false;
        int j = DeviceUtil.getStatusBarHeight(activity);
        Logger2.traceCall();
        if (isScreenSizeInvalid(j)) {
            ViewerSettings.INSTANCE.resetPageCount(activity.getApplicationContext());
            // Fallback for an invalid device value: a positive stored height becomes 25 scaled by
            // density and rounded (density 2.0 gives 50.5, stored as 50), and anything else
            // becomes 0. statusBarPadded makes the next call read the device value again.
            if (statusBarHeight > 0) {
                statusBarHeight = (int) (25 * activity.getResources().getDisplayMetrics().density + 0.5F);
            } else {
                statusBarHeight = 0;
            }
            statusBarPadded = true;
            return;
        }
        // A valid height is passed to setPageLimit and stored, so later calls return early until
        // the value turns invalid.
        ViewerSettings.INSTANCE.setPageLimit(activity, j);
        statusBarHeight = j;
    }

    /**
     * Closes the menu out of search mode. Unlike disableViewer, it doesn't touch the hide timer or
     * the progress maximum. It needs searchEngine to be non-null, since endSearch is called
     * without a check.
     */
    public final void resetSearchState() {
        menuShown = false;
        topBar.setEnabled(false);
        bottomBar.setEnabled(false);
        if (isNavigatorEnabled(pager)) {
            bottomBar.setSeekBarEvent(null);
        }
        searchMode = false;
        resetPending = true;
        // For XMDF and AEF books after a pending jump, if the pending bookmark is in a different
        // flow from the target, the pending one becomes saved and the target is offered through
        // setPendingBookmark, which sets bookmarkState 1 when the offset or flow differs.
        if (content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF ||
                content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF ||
                content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
            BookMark bookmark = pendingBookmark;
            if (bookmark != null && pendingJump &&
                    bookmark.getFlowID() != targetBookmark.getFlowID()) {
                pendingJump = false;
                savedBookmark = pendingBookmark;
                setPendingBookmark(targetBookmark);
            }
        }
        // The query text is cleared and the keyboard hidden before the search ends;
        // updateMenuVisibility then hides both bars, since menuShown is false.
        TextView searchText = topBar.mEditText;
        if (searchText != null) {
            searchText.setText("");
        }
        topBar.hideKeyboard();
        searchEngine.endSearch();
        updateMenuVisibility();
    }

    /**
     * Only a visible option menu is hidden, so the header's option button state is reset just when
     * the menu was open.
     */
    public final void hideOptionMenu() {
        View menu = optionMenu;
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            optionMenu.setVisibility(View.GONE);
            topBar.setOptionButtonState(false);
        }
    }

    /**
     * Reloads the coupon preferences on each call and returns whether coupon mode applies to this
     * book. coupon.load and coupon.save run on the shared CouponPreferences instance.
     */
    public final boolean isCouponActive() {
        CouponPreferences coupon = CouponPreferences.getInstance();
        activity.getApplicationContext();
        coupon.load();
        int status = coupon.couponModeState;
        boolean active = true;
        // Only status 1 with a nonzero offer id, page offset 0, and a matching title and
        // volume can be active. The result is saved only when it changes.
        if (status == 1 && coupon.offerId != 0 && pageOffset == 0 && coupon.titleId.equals(content.getTitleID()) && coupon.volNo.equals(content.getVolNo())) {
            // Even with every match, the result is inactive when coupon mode began three or more
            // days ago, when offerStart isn't empty and its elapsed value is at most 0, or when
            // offerEnd isn't empty and its elapsed value is at least 0.
            String registeredAt = coupon.couponModeStartDate;
            // 259200000 ms is three days
            if (BookApi.getElapsedMillis(registeredAt) >= 259200000L || !coupon.offerStart.equals("") && BookApi.getElapsedMillis(coupon.offerStart) <= 0L
                    || !coupon.offerEnd.equals("") && BookApi.getElapsedMillis(coupon.offerEnd) >= 0L) {
                active = false;
            }
        } else {
            active = false;
        }
        if (coupon.affState != active) {
            coupon.affState = active;
            activity.getApplicationContext();
            coupon.save();
        }
        return active;
    }

    /**
     * Builds the review thumbnail path from resource bundle values around the package name, stores
     * it in the static reviewThumbFile, and deletes the file only if it is a regular file; the
     * result of delete is ignored.
     */
    public final void deleteReviewThumbnail() {
        reviewThumbFile = new File((new StringBuilder(String.valueOf(resourceBundle.getString("getBaseDir").trim()))).append(activity.getPackageName()).append(resourceBundle.getString("getThumnailDir").trim()).append(resourceBundle.getString("reviewThumnail").trim()).toString());
        if (reviewThumbFile.isFile()) {
            reviewThumbFile.delete();
        }
    }

    /**
     * Search starts only with an enabled searchEngine. The footer is hidden while the header's
     * search field shows, and the window flags are refreshed before the engine starts.
     */
    public final void startSearch() {
        if (isNavigatorEnabled(searchEngine)) {
            searchMode = true;
            topBar.setSearchDialogEnable(true);
            bottomBar.setVisibility(View.INVISIBLE);
            updateWindowFlags();
            searchEngine.startSearch();
        }
    }

    /**
     * Search mode started with the menu hidden (the selection sheet's 検索): the header shows with
     * its search field over the page as the footer's search leaves it, the footer hidden, so a page
     * tap ends the search.
     */
    public final void refreshSearchBar() {
        menuShown = true;
        topBar.setEnabled(true);
        // Order matters: updateViewer ends in updateMenuVisibility, which turns the search field
        // off and makes the footer visible, so both are overridden afterwards.
        updateViewer(false);
        topBar.setSearchDialogEnable(true);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the page text from zero-based position i and last index j. pageLabel caches the
     * suffix: resource 2131821247 followed by a count, or resource 2131821248 alone for books that
     * are neither PAGE nor CELL. It returns an empty string when the footer or its page bar is
     * missing, and it needs pager to be non-null.
     */
    public final String buildPageLabel(int i, int j, boolean flag) {
        ViewerFooterView footer = bottomBar;
        if (footer != null && footer.getPageBar() != null) {
            String totalLabel = activity.getResources().getString(2131821247) + String.valueOf(j);
            String label = pageLabel;
            int needsUpdate;
            // A null or plain-suffix label is rebuilt. Otherwise the cached label is compared with
            // the prefix plus j and plus j + 1, each with and without resource 2131821248
            // appended. forceUpdatePageText rebuilds in all cases.
            if (label != null && !label.equals(activity.getResources().getString(2131821248))) {
                boolean equals = totalLabel.equals(pageLabel);
                needsUpdate = 0;
                int totalChanged = equals || (totalLabel + activity.getResources().getString(2131821248)).equals(pageLabel) ? 0 : 1;
                String nextLabel = activity.getResources().getString(2131821247) + String.valueOf(j + 1);
                int nextChanged = nextLabel.equals(pageLabel) || (nextLabel + activity.getResources().getString(2131821248)).equals(pageLabel) ? 0 : 1;
                if (totalChanged != 0 || nextChanged != 0) {
                    needsUpdate = 1;
                }
            } else {
                needsUpdate = 1;
            }
            // PAGE mode is one-based and capped: with i 4 and j 9, current is 5, total 10, and the
            // label ends with the prefix and 10.
            if (PerType.PAGE == pager.getPerType()) {
                int current = i + 1;
                int total = j + 1;
                if (current > total) {
                    current = total;
                }
                if (needsUpdate == 1 || forceUpdatePageText) {
                    pageLabel = activity.getResources().getString(2131821247) + total;
                    bottomBar.setPageCounts(total, pager.getDispPageCount());
                }
                // A two-page spread shows a pair joined by resource 2131820624: i 4 and j 9 give 5
                // and 6, and on the last page i 9 gives 9 and 10, so the pair never passes the
                // total.
                if (pager.getDispPageCount() == 2 && !flag) {
                    if (current >= total) {
                        return current - 1 + activity.getResources().getString(2131820624) + current + pageLabel;
                    }
                    return current + activity.getResources().getString(2131820624) + (current + 1) + pageLabel;
                }
                return current + pageLabel;
            }
            // CELL mode takes its total from the page bar's max + 1 but passes j to setPageCounts,
            // and it shows only the one-based current number.
            if (PerType.CELL == pager.getPerType()) {
                int current = i + 1;
                int total = bottomBar.getPageBar().getMax() + 1;
                if (needsUpdate == 1 || forceUpdatePageText) {
                    pageLabel = activity.getResources().getString(2131821247) + total;
                    bottomBar.setPageCounts(j, pager.getDispPageCount());
                }
                return current + pageLabel;
            }
            // Other types show i as it is, with no +1, followed by the plain resource 2131821248.
            if (needsUpdate == 1 || forceUpdatePageText) {
                pageLabel = activity.getResources().getString(2131821248);
                bottomBar.setPageCounts(j, pager.getDispPageCount());
            }
            return i + pageLabel;
        }
        return "";
    }

    /**
     * Shows an access error for the reason. Nothing happens without a footer, when no dialog info
     * is built, or while the footer's hasPendingRequest flag is set, so two errors can't stack
     * dialogs.
     */
    public final void showFailureDialog(String s, FailureReason failurereason) {
        ViewerFooterView footer = bottomBar;
        if (footer != null) {
            Activity footerActivity = footer.activity;
            AccessErrorHandler.getInstance();
            ContentEventListener dialogListener = new ContentEventListener(footer);
            ReaderFlags info = AccessErrorHandler.buildErrorDialogInfo(s, failurereason, dialogListener);
            if (info != null && !footer.hasPendingRequest) {
                footer.hasPendingRequest = true;
                // Visible info goes to AccessErrorHandler's own display, and the flag is cleared
                // at once. The alert path below leaves it set while the dialog is open.
                if (info.visible) {
                    AccessErrorHandler.getInstance().showAccessError(info.level, CallerSource.INITIAL_VALUE, info.label);
                    footer.hasPendingRequest = false;
                    return;
                }
                // The message is the resource info.total, with info.label in parentheses when
                // there is one. The dialog can't be cancelled, so only the positive button, with
                // CancelClickListener code 4, or the key listener can end it.
                String message = info.label != null
                        ? footer.activity.getResources().getString(info.total) + "(" + info.label + ")"
                        : footer.activity.getResources().getString(info.total);
                int title = info.count;
                CancelClickListener clickListener = new CancelClickListener(footer, 4);
                Logger2.traceCall();
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(footerActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(2131820625, clickListener);
                builder.setOnKeyListener(new SearchKeyListener(2));
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Returns -1 without a pager or with a negative page or max. Otherwise it returns (page + 1) /
     * (max + 1) as a whole percent, 100 when at or past the end.
     */
    public final int getProgressPercent() {
        DirectionFeature feature = pager;
        if (feature == null || feature.getCurrentPage() < 0 || pager.getContentsMax() < 0) {
            return -1;
        }
        float f = (float) (pager.getCurrentPage() + 1);
        float f1 = (float) (pager.getContentsMax() + 1);
        if (f >= f1) {
            return 100;
        }
        if (f1 <= 0.0F) {
            return -1;
        }
        // Rounding mode 1, BigDecimal.ROUND_DOWN, truncates to two decimals: page 0 of max 2 gives
        // 1/3, which becomes 0.33 and then 33; page 99 of max 199 gives 0.5, which becomes 50.
        BigDecimal bigdecimal = (new BigDecimal(f / f1)).setScale(2, 1);
        return (int) (bigdecimal.doubleValue() * 100D);
    }

    /**
     * Screen width less the larger left and right insets of masks 519 and 128, clamped at 0; 1080
     * with a right inset of 126 gives 954. Without a header or insets the full width is used.
     */
    public final int getAvailableWidth(ScreenSize screensize) {
        int i = screensize.width;
        SearchBarView searchbarview = topBar;
        if (searchbarview != null) {
            WindowInsetsCompat insetsHolder = ViewCompat.getRootWindowInsets(searchbarview);
            if (insetsHolder != null) {
                WindowInsetsCompat impl = insetsHolder;
                Insets systemInsets = impl.getInsets(519);
                Insets insets = Insets.max(impl.getInsets(128), systemInsets);
                i = screensize.width - insets.left - insets.right;
            }
        }
        return Math.max(0, i);
    }

    /**
     * Any percent below 100 uses resource 2131820926 with the number, including
     * getProgressPercent's -1 when there is no pager; 100 uses resource 2131820927 without it.
     */
    public final String formatProgressText(String inputText) {
        int progress = getProgressPercent();
        if (progress < 100) {
            return String.format(activity.getString(2131820926), inputText, Integer.valueOf(progress));
        }
        return String.format(activity.getString(2131820927), inputText);
    }

    /**
     * Store samples, recommendations and free reading count as free; a null shelfCategory matches
     * none of them.
     */
    public final boolean isFreeContent() {
        ShelfCategory shelfcategory = content.shelfCategory;
        return shelfcategory == ShelfCategory.STORE_SAMPLE || shelfcategory == ShelfCategory.RECOMMEND || shelfcategory == ShelfCategory.FREE_READING;
    }

    /**
     * Null-safe, like isNavigatorEnabled: a missing bookmark navigator reads as disabled.
     */
    public final boolean isBookmarkNavEnabled() {
        ContentsInfo info = bookmarkNavigator;
        if (info != null) {
            return info.isEnable();
        }
        return false;
    }

    /**
     * Overlay state follows the same rule: null means disabled.
     */
    public final boolean isOverlayEnabled() {
        ContentsInfo info = overlayState;
        if (info != null) {
            return info.isEnable();
        }
        return false;
    }

    /**
     * Wraps each BookmarkModel in a BookmarkItem that refers back to this controller, with a click
     * listener built from the item, keeping input order and size. An element that isn't a
     * BookmarkModel throws ClassCastException, and an empty input gives an empty list.
     */
    public final ArrayList wrapBookmarks(ArrayList arraylist) {
        ArrayList arraylist1 = new ArrayList();
        if (arraylist.size() == 0) {
            return arraylist1;
        }
        arraylist1 = new ArrayList();
        int i = 0;
        while (i < arraylist.size()) {
            BookmarkItem bookmarkitem = new BookmarkItem();
            bookmarkitem.bookmark = null;
            bookmarkitem.clickListener = null;
            bookmarkitem.controller = null;
            arraylist1.add(i, bookmarkitem);
            ((BookmarkItem) arraylist1.get(i)).bookmark = (BookmarkModel) arraylist.get(i);
            ((BookmarkItem) arraylist1.get(i)).controller = this;
            bookmarkitem = (BookmarkItem) arraylist1.get(i);
            bookmarkitem.clickListener = new BookmarkClickListener(bookmarkitem);
            i++;
        }
        return arraylist1;
    }

    /**
     * Only the two FXL content types count as fixed layout; the constructor uses this to choose
     * whether the eleventh footer button stays usable.
     */
    public final boolean isFixedLayout() {
        ContentsType contentstype = content.getContentsType();
        return contentstype == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL ||
                contentstype == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL_BW;
    }

    /**
     * True when a status bar height is below 18 or above the difference between the largest
     * display size's x and y. With a largest size of 2340 by 2200 (difference 140), 60 is valid
     * while 10 and 200 are not.
     */
    public final boolean isScreenSizeInvalid(int statusBarHeight) {
        Point point = new Point();
        Point point1 = new Point();
        activity.getWindowManager().getDefaultDisplay().getCurrentSizeRange(point, point1);
        return statusBarHeight > point1.x - point1.y || 18 > statusBarHeight;
    }

    /**
     * The navigator jumps first; then the menu closes and the activity's jump information is
     * cleared.
     */
    public final void jumpToBookmark(BookmarkModel bookmarkmodel) {
        if (isNavigatorEnabled(bookmarkNavigator)) {
            Logger2.traceCall();
            bookmarkNavigator.jumpToBookmark(bookmarkmodel);
            disableViewer();
            updateMenuVisibility();
            activity.clearJumpInfo();
        }
    }

    /**
     * The menu is closed both before and after the marker jump, so the screen ends with the menu
     * closed whatever state the jump leaves.
     */
    public final void jumpToMarker(MarkerModel markermodel) {
        if (isNavigatorEnabled(markerNavigator)) {
            disableViewer();
            updateMenuVisibility();
            markerNavigator.jumpToMarker(markermodel);
            disableViewer();
            updateMenuVisibility();
            activity.clearJumpInfo();
        }
    }

    /**
     * Re-lays out the whole chrome for the current screen. With the menu shown, changetopbar true
     * closes it (through resetSearchState in search mode) and false only refreshes the insets. The
     * page counts, bookmarks and page text are refreshed, and it ends by re-applying visibility
     * and closing the page tip.
     */
    public final void updateViewer(boolean changetopbar) {
        Logger2.traceCall();
        ViewerBaseActivity viewerbaseactivity = activity;
        ScreenSize screenSize = DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(viewerbaseactivity), viewerbaseactivity);
        int height = screenSize.height;
        boolean flag1 = menuShown;
        if (flag1 && changetopbar) {
            if (searchMode) {
                resetSearchState();
            } else {
                disableViewer();
                updateMenuVisibility();
            }
        } else if (flag1 && !changetopbar) {
            activity.getWindow().setStatusBarColor(0);
            updateLayout();
        }
        int width = getAvailableWidth(screenSize);
        SearchBarView bar = topBar;
        int barHeight = headerHeight;
        // The back button takes one fifth of the width and the title three fifths
        int buttonWidth = width / 5;
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, -2);
        bar.backShelfLayout.setLayoutParams(buttonParams);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(buttonWidth * 3, -2);
        bar.bottomLayout.setLayoutParams(titleParams);
        bar.bookNameView.setText(bar.bookName);
        bar.bookNameView.setMaxLines(1);
        bar.bookNameView.setSingleLine(true);
        bar.authorNameView.setText(bar.authorName);
        bar.authorNameView.setMaxLines(1);
        bar.authorNameView.setSingleLine(true);
        // The header content is removed and added back with height headerHeight, so a changed
        // width or height takes effect on the existing views.
        bar.removeView(bar.topLayout);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, barHeight);
        bar.addView(bar.topLayout, contentParams);
        bar.invalidate();
        bar.viewWidth = width;
        // footerOffset is the footer's top less the page bar; it is computed again further down
        // from the footer height at that later point.
        int footerTop = height - bottomBar.getFooterHeight();
        int pageBar = pageBarHeight;
        footerOffset = footerTop - pageBar;
        DirectionFeature feature = pager;
        if (feature != null && this.content != null) {
            bottomBar.setPageCounts(feature.getContentsMax(), pager.getDispPageCount());
            // the page bar takes the page shown, mirrored on a vertical book, as a sync result sets it
            int contentsMax = feature.getContentsMax();
            bottomBar.setSeekBarDirection(feature.getDirection() == Orientation.VERTICAL ? contentsMax - feature.getCurrentPage() : feature.getCurrentPage(), contentsMax, feature.getDirection());
        }
        // Bookmarks are read from the database for this title and volume. On BookmarkException the
        // error is logged and the footer's bookmark list is left unchanged.
        ArrayList list;
        try {
            ReaderDatabase.getInstance();
            String s = this.content.getTitleID();
            String s1 = this.content.getVolNo();
            ViewerBook book = this.content;
            list = ReaderDatabase.getBookmarksForViewer(s, s1, book);
        } catch (BookmarkException bookmarkexception) {
            bookmarkexception.toString();
            Logger2.logError();
            list = null;
        }
        if (list != null) {
            bottomBar.updateBookmarks(list, wrapBookmarks(list));
        }
        int progress;
        int max;
        // Without contents paging, the position is read back from the page bar and mirrored for
        // vertical books (max 99, progress 10 gives 89). With contents paging it comes from pager,
        // and 0 of 0 when pager is null.
        if (!useContentsPaging) {
            progress = bottomBar.getPageBar().getProgress();
            max = bottomBar.getPageBar().getMax();
            if (bottomBar.getDirection() == Orientation.VERTICAL) {
                max = bottomBar.getPageBar().getMax();
                progress = max - progress;
            }
        } else {
            DirectionFeature feature1 = pager;
            if (feature1 != null) {
                progress = feature1.getCurrentPage();
                max = pager.getContentsMax();
            } else {
                progress = 0;
                max = 0;
            }
        }
        // The page label is built only when pager exists, since buildPageLabel reads pager without
        // a check.
        if (pager != null) {
            String label = buildPageLabel(progress, max, false);
            bottomBar.setPageText(label, false);
        }
        bottomBar.layoutButtons(width, footerHeight);
        updateMargins();
        // Computed again after layoutButtons and updateMargins, so footerOffset uses the footer
        // height reported after this pass.
        footerOffset = height - bottomBar.getFooterHeight() - pageBar;
        Logger2.traceCall();
        updateMenuVisibility();
        dismissTooltip();
    }

    /**
     * Hides the page tip when it is showing; it needs the popup to have been created, as the
     * constructor does.
     */
    public final void dismissTooltip() {
        PopupMenuLayout popupMenuLayout = pageTip;
        if (popupMenuLayout != null) {
            PopupWindow popupwindow = popupMenuLayout.popupWindow;
            if (popupwindow.isShowing()) {
                popupwindow.dismiss();
            }
        }
    }

    /**
     * Closes an open menu by the same route as updateViewer(true): search is reset in search mode,
     * otherwise disableViewer followed by updateMenuVisibility.
     */
    public final void restoreMenu() {
        if (menuShown) {
            Logger2.traceCall();
            if (searchMode) {
                resetSearchState();
                return;
            }
            disableViewer();
            updateMenuVisibility();
        }
    }

    /**
     * Holds the path last built by deleteReviewThumbnail; it is static, so every controller shares
     * it.
     */
    public static File reviewThumbFile;
    /**
     * Loaded when the class initialises; a missing bundle or key throws there, and the class can't
     * be used.
     */
    public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    /**
     * Header height from the resource bundle; it is not final, unlike the two heights below, and
     * the animations and header layout read it.
     */
    public static int headerHeight;
    public static final int footerHeight;
    public static final int pageBarHeight;
    public SelectStartMarkerView startMarkerView;
    public SelectEndMarkerView endMarkerView;
    public ReadModeFeature overlayState;
    /**
     * Two slide-and-fade animations each, header first and footer second, built from the static
     * heights.
     */
    public final MenuAnimation[] showAnimations;
    public final MenuAnimation[] hideAnimations;
    public ViewerBaseActivity activity;
    public ViewerBook content;
    public SearchBarView topBar;
    public View statusBar;
    public View navBar;
    public ViewerFooterView bottomBar;
    public AfterReadingDialog textSearcher;
    public LinearLayout optionMenu;
    public FrameLayout rootLayout;
    public PopupMenuLayout pageTip;
    public ViewerWrapper hideTimer;
    /**
     * The page feature behind the read percentage, page labels and seek bar; null until assigned.
     */
    public DirectionFeature pager;
    public NextPageFeature bookmarkSource;
    public PrevPageFeature bookmarkNavigator;
    public MarkerFeature markerNavigator;
    public ViewerStatusFeature linkNavigator;
    public ShelfFeature noteNavigator;
    public ProgressFeature ttsController;
    /**
     * Search engine; startSearch checks it, and resetSearchState calls it unchecked.
     */
    public SearchBarFeature searchEngine;
    public SettingsFeature imageNavigator;
    /**
     * True while the menu is open; disableViewer and resetSearchState clear it, and
     * refreshSearchBar sets it.
     */
    public boolean menuShown;
    /**
     * Y position of the page bar's top, as footer top less the page bar height, recomputed by
     * updateViewer.
     */
    public int footerOffset;
    public boolean pendingRefresh;
    public boolean useContentsPaging;
    public boolean forceUpdatePageText;
    /**
     * Cached suffix of the page text; buildPageLabel compares against it to decide whether to
     * rebuild the suffix.
     */
    public String pageLabel;
    public Orientation direction;
    public boolean resetPending;
    public boolean pendingJump;
    public ViewerSettingsView readModeView;
    public FontSizeChanger settingHelper;
    public boolean inReadMode;
    public ViewerMenuListener lastTouchListener;
    /**
     * True between startSearch and resetSearchState; closing paths use it to pick the search
     * reset.
     */
    public boolean searchMode;
    public boolean layoutPending;
    /**
     * 0 means no position change is recorded; setPendingBookmark and setPendingModel set 1, and
     * swapPendingState acts only while it is non-zero.
     */
    public int bookmarkState;
    /**
     * BookMark positions for XMDF and AEF books: saved and current are compared by offset and
     * flow, and pending and target are swapped into them.
     */
    public BookMark savedBookmark;
    public BookMark pendingBookmark;
    public BookMark currentBookmark;
    public BookMark targetBookmark;
    /**
     * BookmarkModel positions for the other types, compared by page number.
     */
    public BookmarkModel currentModel;
    public BookmarkModel pendingModel;
    public BookmarkModel lastModel;
    public BookmarkModel targetModel;
    /**
     * Must be 0 for coupon mode to be active.
     */
    public int pageOffset;
    /**
     * Last valid status bar height, or the density-scaled fallback; updateStatusBar keeps it.
     */
    public int statusBarHeight;
    /**
     * Set when the fallback height was used, so updateStatusBar reads the device value again on
     * its next call.
     */
    public boolean statusBarPadded;
    public Handler uiHandler;

    static {
        // Static initialisers run in text order, and resourceBundle is declared above this block,
        // so it is loaded before these reads. A value that isn't an integer throws
        // NumberFormatException during class initialisation.
        headerHeight = Integer.parseInt(resourceBundle.getString("headerHeight").trim());
        footerHeight = Integer.parseInt(resourceBundle.getString("footerHeight").trim());
        pageBarHeight = Integer.parseInt(resourceBundle.getString("pageBarHeight").trim());
    }

    /** The shelf's word that this viewer ended: the viewer is marked ended. */
    public void onViewerEnd() {
        ViewerBaseActivity.markViewerEnd(activity);
    }
}
