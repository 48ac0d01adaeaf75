/*
 * Runs the XMDF viewer activity on a small book file and drives it as a user would: taps, long
 * presses, the menu key, footer and header bars, bookmark list, settings screens and selection
 * sheet. The @Before method resets the singletons, writes the file and a ViewerBook for title
 * 2000, volume 001, then calls openViewer, which builds the viewer from the intent DelegateViewer
 * starts. Tests needing another book state destroy that viewer and reopen; @After destroys
 * whichever is current. Screens started in between get handedOn copies, and backFrom returns their
 * results in the system's order.
 */
package jp.telbevo.reader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.afterreading.DelegateViewer;
import app.afterreading.OpenSource;
import app.afterreading.ShelfCategory;
import app.errors.ViewerException;
import app.afterreading.ViewerBook;
import app.display.PermissionChecker;
import app.format.EbookFormat;
import app.prefs.AccountInfo;
import app.prefs.CouponPreferences;
import app.bookmark.BookmarkSyncController;
import app.bookmark.SyncControl;
import app.storage.BookApi;
import app.storage.BookDatabase;
import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;
import app.storage.ReaderDatabase;
import app.storage.ShelfBookRows;
import app.ui.listeners.ViewerController;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.service.synchronization.IStoreService;
import jp.telbevo.reader.service.synchronization.StoreService;
import stubs.store.StoreServer;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfInfo;
import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.SearchBarView;
import jp.telbevo.reader.commonmenu.viewer.ViewerSettingsView;
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerBookmarkComposeActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerComposeActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import jp.telbevo.reader.viewer.config.ViewerFontSizeSettingPreference;
import jp.telbevo.reader.viewer.config.ViewerMarginSettingPreference;
import app.model.AppContext;
import app.model.MarginSize;
import app.model.ViewerSettings;

/** The XMDF viewer behind the licence check: a book given to it opens, turns pages and shows its menus. */
@RunWith(RobolectricTestRunner.class)
public class XmdfViewerJobsTest {
    private ActivityController<ViewerComposeActivity> started;
    private ViewerComposeActivity viewer;
    /**
     * The book openViewer hands to DelegateViewer; tests change its shelf category, series or
     * contents id before they reopen it.
     */
    private ViewerBook book;

    @Before
    public void openBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        // Each singleton is nulled and started afresh, because static state from an earlier test
        // in the same JVM would otherwise remain.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        PreferenceManager2.getInstance().localMode = true;
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(app);
        BookDatabase.instance = null;
        BookDatabase.dbHelper = null;
        BookDatabase dao = BookDatabase.getInstance();
        dao.start(app);
        ShelfInfo.initialize(app);
        // Gives title 2000 a row on the default shelf under contents id X2000, which later tests
        // update or look up.
        ShelfBookRows.putOnDefaultShelf("2000", "見本", "X2000");
        File file = new File(app.getFilesDir(), "X2000.book");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // five pages of the engine stand-in (256 bytes each), the word 見本 on the third
            StringBuilder body = new StringBuilder("XMDF3\0");
            // After the 6-byte header come 1199 dots, with 見本 in place of the dot at index 600. 見本
            // takes 6 UTF-8 bytes, from byte 606, and the 1211 bytes fill five 256-byte pages; the
            // third runs from byte 512 to 767.
            for (int i = 0; i < 1200; i++) {
                body.append(i == 600 ? "見本" : ".");
            }
            out.write(body.toString().getBytes("UTF-8"));
        }
        BookTitleModel title = new BookTitleModel();
        title.setTitleID("2000");
        title.setVolNo("001");
        // The header and the share text are later checked against this name and author.
        title.setContentsName("見本 1");
        title.setAuthorName("見本 著");
        title.setDownloadFileFormatType(EbookFormat.XMDF);
        book = new ViewerBook(title);
        book.setShelfID(dao.getDefaultShelfId());
        // The viewer reads the book from this path; the missing file test points another row
        // elsewhere.
        book.contentPath = file.getAbsolutePath();
        // the reader's setting of no page turn effect: the page curl draws with OpenGL, which Robolectric lacks
        PreferenceManager2.getInstance().putString(app.getString(R.string.pref_pageturn_effect), "NONE", PreferenceKey.VIEWER_PREFERENCE);
        openViewer();
    }

    /** The viewer opens the book as its launcher starts it. */
    private void openViewer() {
        // Built without setup: only its context is used to start the viewer.
        BSFragmentActivity shelf = Robolectric.buildActivity(BSFragmentActivity.class).get();
        // past the licence check (the DRM stand-in refuses): the launcher's success message
        DelegateViewer delegate = new DelegateViewer(shelf, book);
        // Set directly, so the success message opens the book with XMDFViewer.
        delegate.viewer = new XMDFViewer();
        delegate.resultHandler.handleMessage(Message.obtain(null, 0));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        // setup runs create, start and resume, so the viewer has its window and layout before a
        // test touches it.
        started = Robolectric.buildActivity(ViewerComposeActivity.class, intent).setup();
        viewer = started.get();
        // Robolectric binds BLPreferenceService to no binder: the preferences are read and written in place
        PreferenceManager2.getInstance().localMode = true;
        // Idling runs what the viewer posted while opening, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeBook() {
        // the viewer ends, and the engine closes its book
        started.pause().stop().destroy();
    }

    /** An intent as the system hands it to another activity: through a parcel, its extras copied. */
    private static Intent handedOn(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel, so the read starts where the write began rather
        // than at its end.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy's extras are rebuilt from bytes, so the receiving activity never shares a
        // Serializable or Parcelable object with the sender, as on a device.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to its pool once the copy is made.
        parcel.recycle();
        return copy;
    }

    /** A tap in the middle fifth of the page, as a finger gives it. */
    private void tapCentre() {
        tap(0.5f);
    }

    /** A tap at the given share of the page's width, half way down. */
    private void tap(float across) {
        View page = viewer.getWindow().getDecorView();
        // Coordinates are shares of the decor view's size: 0.1 across is the left tenth, 0.9 the
        // right.
        float x = page.getWidth() * across, y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, well short of a long press, so the view sees a tap; a second
        // of idling then runs the delayed work the tap posts.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger held on the page at the given shares of its width and height until the long press. */
    private void longPress(float across, float down) {
        View page = viewer.getWindow().getDecorView();
        float x = page.getWidth() * across, y = page.getHeight() * down;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of idling with the finger down passes the platform's long-press timeout, so the
        // long press fires before the up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up takes the clock after idling, so its event time shows how long the finger was
        // held.
        page.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theServersReadingPositionIsReadBackWhenTheBookOpens() throws Exception {
        // Another device left page 3 at revision 2 in the store's cloud; the store's sync service is bound
        StoreServer server = StoreServer.start();
        // The second viewer is built from a copy of the running viewer's intent, carrying the book
        // changed below.
        Intent intent = new Intent(viewer.getIntent());
        ViewerBook book = (ViewerBook) intent.getSerializableExtra("viewerContents");
        // The same number ends the cloud key below, after the title id, volume and format type
        // that this book also carries.
        book.setDownloadFileLastModified(1767225600000L);
        Map<String, Object> position = new LinkedHashMap<>();
        // The value holds page 3, which the assertion reads back, and rev_no 2 is the revision it
        // expects.
        position.put("value", "2000\t1\t3\t5\t60.0\t0\t0\t0|");
        position.put("rev_no", "2");
        position.put("last_update_date", "2026-12-01 00:00:00");
        server.cloud.put("auto_bookmark_2000_001_" + EbookFormat.XMDF.getFormatType() + "_1767225600000", position);
        // BookApi's storeService is given the bound StoreService's interface before the second
        // viewer opens.
        BookApi.getInstance().storeService = IStoreService.Stub.asInterface(
                Robolectric.setupService(StoreService.class).onBind(new Intent()));

        // handedOn parcels the intent, so the new viewer gets its own copy of the book, as a
        // device would deliver it.
        Robolectric.buildActivity(ViewerComposeActivity.class, handedOn(intent.putExtra("viewerContents", book))).setup();
        BookmarkSyncController sync = SyncControl.getInstance().bookmarkSync;
        // Idling alone may not finish the sync, so each pass idles and sleeps 100 ms, at most 50
        // times (about 10 s), until revision 2; bookmarkSync is read again each pass in case
        // SyncControl holds a new controller.
        for (int i = 0; i < 50 && sync.revision != 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            sync = SyncControl.getInstance().bookmarkSync;
        }

        assertEquals(2, sync.revision);
        assertEquals(3, sync.bookmarkModel.getNowpage());
    }

    @Test
    public void aLocalPushReachingTheViewerSavesThePageShown() throws Exception {
        // The search bar's hit shows the third page; the local push's broadcast reaches the viewer, which keeps
        // the page shown as the book's reading position
        tapCentre();
        // The footer's seventh button opens search; the right search button then moves on to the
        // hit.
        viewer.mController.bottomBar.seventhButton.performClick();
        viewer.mController.topBar.mEditText.setText("見本");
        viewer.mController.topBar.rightSearchLayout.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 50 is the third page's rate, the page where 見本 lies.
        assertEquals(50, viewer.getCurrentRate());
        // The action is the package name with StartUpLocalPushStartViewer appended; setPackage
        // keeps the broadcast within this app.
        viewer.sendBroadcast(new Intent(viewer.getPackageName() + "StartUpLocalPushStartViewer").setPackage(viewer.getPackageName()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.isFinishing());
        // 512 is the third page's first byte, 2 × 256: the saved offset is the start of the page
        // shown, not the hit's byte 606.
        assertEquals(512, ReaderDatabase.getReadingBook("2000", "001").getOffset());
    }

    @Test
    public void theBookOpensAndTheCentreTapShowsTheMenus() {
        // Opening this book shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ViewerController menu = viewer.mController;
        // The menu's root view is already in the window; the centre tap only shows it.
        assertTrue(menu.rootLayout.isAttachedToWindow());
        tapCentre();
        assertTrue(menu.menuShown);
        assertEquals(View.VISIBLE, menu.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, menu.topBar.getVisibility());
        // The menu key toggles the menu: the first press hides it and the second shows it again.
        menuKey();
        assertFalse(menu.menuShown);
        menuKey();
        assertTrue(menu.menuShown);
    }

    @Test
    public void theMenusHeaderShowsTheBooksNameAndAuthorWhole() {
        tapCentre();
        // the header's row (headerHeight of the settings) holds the name over the author, each a whole line
        TextView name = viewer.mController.topBar.bookNameView, author = viewer.mController.topBar.authorNameView;
        assertEquals("見本 著", author.getText().toString());
        // A height of at least one line height means neither text is cut below a whole line.
        assertTrue(name.getHeight() >= name.getLineHeight());
        assertTrue(author.getHeight() >= author.getLineHeight());
    }

    private void menuKey() {
        // Down then up, as the key reaches the window, then a second of idling for the change it
        // posts.
        viewer.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        viewer.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void thePagesTurn() {
        // with the default flick operation, a tap at either side turns on to the next page
        tap(0.1f);
        // Over five pages the rate is (page − 1) × 25: the left tap reaches page 2, rate 25, and
        // the right tap page 3, rate 50.
        assertEquals(25, viewer.getCurrentRate());
        tap(0.9f);
        assertEquals(50, viewer.getCurrentRate());
        assertNull(ShadowDialog.getLatestDialog());
        // the menu's header shows the book's name, its page bar the page shown
        tapCentre();
        assertEquals("見本 1", viewer.mController.topBar.bookNameView.getText().toString());
        // The page bar's progress follows the rate, 50 for page 3.
        assertEquals(50, viewer.mController.bottomBar.getPageBar().getProgress());
    }

    @Test
    public void aMembersSampleReadToItsEndByPageTurnsShowsItsOfferWholeOnThePhone() {
        // a member's sample, whose offer the store gave when it was opened (BookApi.applyCoupon's state)
        AccountInfo.INSTANCE.userId = "10000002";
        AccountInfo.INSTANCE.loaded = true;
        CouponPreferences offer = CouponPreferences.getInstance();
        // The offer's fields are set and saved before the viewer reopens, so the new viewer reads
        // them; offerValue 50 with offerUnit 1 is shown below as 50% OFF.
        offer.couponModeState = 1;
        offer.offerId = 7;
        offer.setOfferName("初回50%クーポン");
        offer.offerValue = 50;
        offer.offerUnit = 1;
        offer.price = 500;
        offer.setUiLabel("クーポンを使う");
        offer.setTitleId("2000");
        offer.setVolNo("001");
        offer.setOfferEnd("2099-12-31 23:59:59");
        // The coupon mode starts now, written in the same pattern as the offer's end.
        offer.setCouponModeStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        offer.save();
        // The viewer from @Before is destroyed, so openViewer can reopen the book as a store
        // sample with the saved offer.
        started.pause().stop().destroy();
        book.shelfCategory = ShelfCategory.STORE_SAMPLE;
        // The finally block clears the account and saves an empty offer, since both are static or
        // stored state that later tests would see.
        try {
            openViewer();
            // the page turns to the last page, and once more
            for (int i = 0; i < 5; i++) {
                // Four taps reach page 5, rate 100; the fifth goes past the end, and that brings
                // the offer dialog.
                tap(0.9f);
            }
            assertEquals(100, viewer.getCurrentRate());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // in the phone's window the offer's texts and its button lie whole on screen
            View window = dialog.getWindow().getDecorView();
            // The dialog's window is as tall as the viewer's, so the bound checked below is the
            // full screen height.
            assertEquals(viewer.getWindow().getDecorView().getHeight(), window.getHeight());
            int[] at = new int[2];
            for (int id : new int[]{R.id.cpnBookNameID, R.id.cpnRelVolPriceID, R.id.cpnCouponMenuTitleID, R.id.cpnCouponText3ID,
                    R.id.cpnTimerTextID, R.id.cpnGetUseButton}) {
                TextView text = dialog.findViewById(id);
                text.getLocationInWindow(at);
                // Each text must be at least one line tall and end no lower than the window's
                // bottom; the failure message names the text and its top.
                assertTrue(text.getText() + " at " + at[1], text.getHeight() >= text.getLineHeight() && at[1] + text.getHeight() <= window.getHeight());
            }
            assertEquals("50% OFF", ((TextView) dialog.findViewById(R.id.cpnCouponText3ID)).getText().toString());
            // a finger on クーポンを使う opens the store's discount page for the book and its offer, closes the offer, and the viewer ends
            View use = dialog.findViewById(R.id.cpnGetUseButton);
            use.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            // A touch 10 px inside the button's top-left corner, in window coordinates, sent to
            // the dialog's own window.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(dialog.isShowing());
            assertTrue(viewer.isFinishing());
            Intent store = shadowOf(viewer).getNextStartedActivity();
            assertEquals(WebPageViewComposeActivity.class.getName(), store.getComponent().getClassName());
            // The URL ends with the title, the volume and the offer's id 7 set above; the failure
            // message shows the whole URL.
            assertTrue(store.getStringExtra("Extra_WebPageView_Url"), store.getStringExtra("Extra_WebPageView_Url").endsWith("/coupon/discount/freader/1?title=2000&vol=001&coupon_id=7"));
        } finally {
            AccountInfo.INSTANCE.userId = "";
            AccountInfo.INSTANCE.loaded = false;
            // clear and then save write the emptied offer back, so storage holds no offer either.
            CouponPreferences.getInstance().clear();
            CouponPreferences.getInstance().save();
        }
    }

    @Test
    public void theFooterBarJumpsAndPageBackReturns() {
        tapCentre();
        ViewerController menu = viewer.mController;
        // a finger drags the footer's page bar to its middle
        SeekBar bar = menu.bottomBar.getPageBar();
        // The middle of the bar, in the bar's own coordinates, jumps the book to rate 50.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(50, viewer.getCurrentRate());
        tapCentre();
        // The fifth footer button goes back to where the jump started, page 1, rate 0.
        menu.bottomBar.fifthButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, viewer.getCurrentRate());
    }

    @Test
    public void aBookmarkChosenInTheListMovesThePageAndTheListOpensAgain() {
        // Page 2, rate 25: the page the bookmark is added on.
        tap(0.9f);
        // the list from the footer: its add button marks the page shown
        tapCentre();
        // openBookmarkList stops the viewer, as the system does when the list covers it.
        Intent list = openBookmarkList();
        ActivityController<ViewerBookmarkComposeActivity> screen = Robolectric.buildActivity(ViewerBookmarkComposeActivity.class, handedOn(list)).setup();
        screen.get().findViewById(R.id.bookmark_add_button).performClick();
        // Back ends the list; backFrom passes its result to the viewer.
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        backFrom(list, screen);
        // a tap hides the menu, two turn the pages
        tapCentre();
        tap(0.9f);
        tap(0.9f);
        // From page 2, two right taps reach page 4, rate 75.
        assertEquals(75, viewer.getCurrentRate());
        // a second time in the same viewer: its bookmark chosen
        tapCentre();
        list = openBookmarkList();
        screen = Robolectric.buildActivity(ViewerBookmarkComposeActivity.class, handedOn(list)).setup();
        ListView rows = screen.get().findViewById(R.id.bookmark_list);
        // The adapter's first row is the bookmark on page 2; clicking its view chooses it, and the
        // viewer goes back to rate 25.
        rows.getAdapter().getView(0, null, rows).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        backFrom(list, screen);
        assertEquals(25, viewer.getCurrentRate());
    }

    /** The footer's bookmark button; the viewer loses its window to the list. */
    private Intent openBookmarkList() {
        viewer.mController.bottomBar.secondButton.performClick();
        // The list is started for a result, and its request code must be 256.
        ShadowActivity.IntentForResult list = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(ViewerBookmarkComposeActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(256, list.requestCode);
        // The viewer loses focus, pauses and stops, as it would under the list; backFrom restarts
        // it.
        started.windowFocusChanged(false).pause().stop();
        return list.intent;
    }

    /** The list ends: the viewer restarts, takes its result, resumes and has its window again, as the system does. */
    private void backFrom(Intent list, ActivityController<ViewerBookmarkComposeActivity> screen) {
        // Result and code are read before the list is destroyed.
        Intent result = shadowOf(screen.get()).getResultIntent();
        int code = shadowOf(screen.get()).getResultCode();
        screen.pause().stop().destroy();
        // Restart, then the result, then resume: the platform calls onActivityResult before
        // onResume, so the viewer sees the same order as on a device.
        started.restart();
        // A null result stays null; any other result is parcelled like an intent passed between
        // activities.
        shadowOf(viewer).receiveResult(list, code, result == null ? null : handedOn(result));
        started.resume().windowFocusChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theFooterOpensTheSearchBar() {
        tapCentre();
        ViewerController menu = viewer.mController;
        // on this phone-sized screen the footer shows its search button
        assertTrue(menu.bottomBar.seventhButton.isShown());
        menu.bottomBar.seventhButton.performClick();
        // Search mode is on and the header shows its search layout.
        assertTrue(menu.searchMode);
        assertEquals(View.VISIBLE, menu.topBar.searchDialogLayout.getVisibility());
        // the horizontal book's right button searches on: the hit's page is shown, and where it is
        menu.topBar.mEditText.setText("見本");
        assertTrue(menu.topBar.rightSearchLayout.isShown());
        menu.topBar.rightSearchLayout.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The toast is the rate text followed by 50%, the third page, where 見本 lies.
        assertEquals(viewer.getString(R.string.sc_search_word_rate) + "50%", ShadowToast.getTextOfLatestToast());
        assertEquals(50, viewer.getCurrentRate());
        // A word absent from the book gives the error toast instead.
        menu.topBar.mEditText.setText("無い");
        menu.topBar.rightSearchLayout.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(viewer.getString(R.string.sc_search_word_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFootersSearchFieldTakesTheHeadersWidthTheButtonsLeave() {
        tapCentre();
        viewer.mController.bottomBar.seventhButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SearchBarView bar = viewer.mController.topBar;
        // The edit field takes whatever width the search layout leaves after its clear, left and
        // right buttons.
        int buttons = bar.mSearchClearLayout.getWidth() + bar.leftSearchLayout.getWidth() + bar.rightSearchLayout.getWidth();
        assertEquals(bar.searchDialogLayout.getWidth() - buttons, bar.mEditText.getWidth());
        // The header's row is divided between the back-to-shelf, search and option menu layouts,
        // with no width left over.
        assertEquals(bar.topLayout.getWidth(), bar.backShelfLayout.getWidth() + bar.searchDialogLayout.getWidth() + bar.optionMenuLayout.getWidth());
    }

    @Test
    public void aBookWithAMarkerOpensAndTheMarkersSheetSearchesItsText() throws Exception {
        // a marker on 見本 (the file's bytes 606 to 611, on the third page), stored as the viewer stores one
        MarkerModel marker = new MarkerModel();
        marker.setTitleId("2000");
        marker.setVolNo("001");
        marker.setMarkerStartOffset(606);
        marker.setMarkerEndOffset(611);
        marker.setMarkerString("見本");
        marker.setMarkerMemo("");
        marker.setMarkerType(0);
        ReaderDatabase.insertMarker(marker);
        // The viewer is reopened so that it loads the stored marker as it opens.
        started.pause().stop().destroy();
        openViewer();
        tap(0.1f);
        tap(0.1f);
        // Two left taps from page 1 reach page 3, rate 50, where the marker lies.
        assertEquals(50, viewer.getCurrentRate());
        // a long press on the marker shows its sheet, whose first button searches the book for the marker's text
        longPress(0.5f, 0.5f);
        // The marker's sheet has appeared, and its line button is showing.
        View line = viewer.findViewById(R.id.markerLineButton);
        assertTrue(line.isShown());
        line.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The marker's text fills the header's search field, and search mode is on.
        assertTrue(viewer.mController.searchMode);
        assertEquals("見本", viewer.mController.topBar.getEditText());
    }

    @Test
    public void aMarkerIsMadeFromALongPressAndChosenInTheListMovesThePage() throws Exception {
        tap(0.1f);
        // Page 3 now; with its 256 bytes laid in 16 rows of 16, 本 (bytes 609 to 611) takes in-page
        // bytes 97 to 99, row 6 counted from 0 and columns 1 to 3, so a press at 2.5 and 6.5
        // sixteenths lands on column 2 of row 6.
        tap(0.1f);
        // the engine stand-in's page stands in a grid of 16 by 16: 本 of 見本 is in its seventh row, third column
        longPress(2.5f / 16, 6.5f / 16);
        // the selection's sheet: its second button makes a marker of it, which the marker list reads
        View marker = viewer.findViewById(R.id.copyButton);
        assertTrue(marker.isShown());
        marker.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The new marker is read back as 本 alone, the character under the press.
        assertEquals("本", ((MarkerModel) ReaderDatabase.getMarkers("2000", "001", false).get(0)).getMarkerString());
        // The rate at the marker, 50, is kept to compare after the page moves away and back.
        int markedRate = viewer.getCurrentRate();
        // A further left tap leaves page 3, so choosing the marker below must bring the rate back.
        tap(0.1f);
        assertNotEquals(markedRate, viewer.getCurrentRate());
        // the marker tab of the list: its row chosen
        tapCentre();
        Intent list = openBookmarkList();
        ActivityController<ViewerBookmarkComposeActivity> screen = Robolectric.buildActivity(ViewerBookmarkComposeActivity.class, handedOn(list)).setup();
        // The marker tab has a list of its own, whose first row is the one marker made.
        screen.get().findViewById(R.id.marker_memo_tab).performClick();
        ListView rows = screen.get().findViewById(R.id.tab_marker_memo_list);
        rows.getAdapter().getView(0, null, rows).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        backFrom(list, screen);
        assertEquals(markedRate, viewer.getCurrentRate());
    }

    @Test
    public void theSelectionSheetsSearchShowsTheHeadersSearchFieldAndAPageTapEndsIt() {
        tap(0.1f);
        // Page 3, with 本 at the same grid cell as in the marker test.
        tap(0.1f);
        // 本 of 見本 selected on the third page; the sheet's 検索 finds it there, as the footer's search does
        longPress(2.5f / 16, 6.5f / 16);
        // userDicButton is the sheet's button that starts the search here.
        viewer.findViewById(R.id.userDicButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewerController menu = viewer.mController;
        assertTrue(menu.topBar.mEditText.isShown());
        assertEquals("本", menu.topBar.getEditText());
        assertTrue(menu.topBar.leftSearchLayout.isShown() && menu.topBar.rightSearchLayout.isShown());
        // The toast and field match the footer's search: 本 found on page 3, 50%.
        assertEquals(viewer.getString(R.string.sc_search_word_rate) + "50%", ShadowToast.getTextOfLatestToast());
        // a page tap leaves search mode, and the pages turn again
        tap(0.1f);
        // The first tap only ends search mode without turning; the second turns from page 3 to
        // page 4, rate 75.
        assertFalse(menu.searchMode);
        tap(0.1f);
        assertEquals(75, viewer.getCurrentRate());
    }

    @Test
    public void theSelectionSheetAtThePagesCornerStaysOnScreenAndItsMarkerButtonTakesATouch() throws Exception {
        // a long press on the page's last character: the sheet's four buttons lie whole in the window
        longPress(15.5f / 16, 15.5f / 16);
        // 15.5 sixteenths across and down is the last cell of the first page, its bottom-right
        // corner.
        View page = viewer.getWindow().getDecorView();
        int[] at = new int[2];
        for (int id : new int[]{R.id.userDicButton, R.id.copyButton, R.id.searchButton, R.id.markerButton}) {
            View button = viewer.findViewById(id);
            button.getLocationInWindow(at);
            // Each of the four buttons has a width and both its edges inside the window.
            assertTrue(button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= page.getWidth());
        }
        // a finger on マーカー makes a marker of the selection
        viewer.findViewById(R.id.copyButton).getLocationInWindow(at);
        // A point 10 px in from the button's corner, sent to the decor view as a finger would send
        // it.
        float x = at[0] + 10, y = at[1] + 10;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Exactly one marker saved.
        assertEquals(1, ReaderDatabase.getMarkers("2000", "001", false).size());
    }

    @Test
    public void theFooterSharesTheReadingProgress() {
        tapCentre();
        // The eighth footer button shares; the chooser carries the send intent in EXTRA_INTENT.
        viewer.mController.bottomBar.eighthButton.performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // 0% because the book is still on page 1; the name is the contents name set in @Before.
        assertEquals("「見本 1」を0%まで読みました", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSettingsChangeTheFontSizeAndTheMargin() {
        tapCentre();
        // the footer's settings button: a text book shows its settings over the page
        viewer.mController.bottomBar.thirdButton.performClick();
        // The font menu is showing over the page.
        assertTrue(viewer.isVisibleFontMenu());
        // the detail settings, which the footer's settings listener (kind 1) starts by its message
        viewer.mController.uiHandler.sendEmptyMessage(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // The font size the viewer passes in config, as an ordinal, kept to compare after the
        // change.
        int sizeBefore = ((ViewerSettings) intent.getSerializableExtra("config")).fontSize.ordinal();
        ActivityController<ViewerDetailConfigComposeActivity> screenController =
                Robolectric.buildActivity(ViewerDetailConfigComposeActivity.class, handedOn(intent)).setup();
        ViewerDetailConfigComposeActivity settings = screenController.get();
        // Set again once the new screen exists, so its reads and writes stay in place.
        PreferenceManager2.getInstance().localMode = true;
        AppContext screen = (AppContext) settings.getSupportFragmentManager().findFragmentById(R.id.detail_config_fragment_container);
        ViewerFontSizeSettingPreference fontSize = screen.findPreference(settings.getString(R.string.TAG_FONT_SIZE));
        fontSize.onClick();
        fontSize.increaseButton.performClick();
        fontSize.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ViewerMarginSettingPreference margin = screen.findPreference(settings.getString(R.string.VIEWER_MARGIN_KEY));
        margin.onClick();
        // width_2_button is the choice that must end as MARGIN_WIDE.
        margin.dialog.findViewById(R.id.width_2_button).performClick();
        margin.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.getOnBackPressedDispatcher().onBackPressed();
        // The result intent is read before the screen is destroyed.
        Intent result = shadowOf(settings).getResultIntent();
        screenController.pause().stop().destroy();
        // the viewer takes the returned settings
        shadowOf(viewer).receiveResult(intent, shadowOf(settings).getResultCode(), handedOn(result));
        // After the result, parcelled as on a device, the size is one ordinal up and the margin is
        // wide.
        assertEquals(sizeBefore + 1, viewer.getConfigFontSize().ordinal());
        assertEquals(MarginSize.MARGIN_WIDE, viewer.getConfigMargin());
    }

    @Test
    public void theFooterSettingsPanelSetsTheMarginAndATapClosesIt() {
        tapCentre();
        viewer.mController.bottomBar.thirdButton.performClick();
        ViewerSettingsView panel = viewer.mController.readModeView;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int sizeBefore = viewer.getConfigFontSize().ordinal();
        // Plus raises the size one step.
        panel.findViewById(R.id.font_size_plus_button).performClick();
        // the size indicator (its 16 steps) takes the new size when it is drawn
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(sizeBefore + 1, viewer.getConfigFontSize().ordinal());
        // setting_margin_xxx_large_button gives MARGIN_WIDE.
        panel.findViewById(R.id.setting_margin_xxx_large_button).performClick();
        assertEquals(MarginSize.MARGIN_WIDE, viewer.getConfigMargin());
        // a tap beside the settings closes them
        tap(0.02f);
        assertFalse(viewer.isVisibleFontMenu());
    }

    @Test
    public void aBookWhoseFileIsMissingGivesItsViewerException() {
        // a device has an android id (the user's folder); Robolectric's settings hold none
        Settings.Secure.putString(viewer.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Nulled after the id is put, so no environment model from before the id remains in place.
        CommonEnvironment.environmentModel = null;
        ContentValues row = new ContentValues();
        row.put("download_file_last_modified", 1767600000000L);
        // The row now names a file that does not exist in the app's files directory.
        row.put("save_location_path", new File(viewer.getFilesDir(), "none").getAbsolutePath());
        BookDatabase.getInstance().getDatabase().update("book_title_volume", row, "contents_id = ?", new String[]{"X2000"});
        // The book is read back from the updated row, so it carries that path.
        ViewerBook book = new ViewerBook(BookDatabase.getInstance().getBookTitle("X2000"));
        BSFragmentActivity shelf = Robolectric.buildActivity(BSFragmentActivity.class).get();
        try {
            // openViewer throws right away; fail() runs only if it returns.
            new DelegateViewer(shelf, book).openViewer(null, OpenSource.STORE, shelf);
            fail();
        } catch (ViewerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("file not exist"));
        }
    }

    @Test
    public void theAfterReadingPagesNextVolumeEndsThisViewer() {
        // as a device does: unbinding calls no onServiceDisconnected (the toast connection would unbind again)
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // the next volume, downloaded already in the free-reading list
        BookDatabase dao = BookDatabase.getInstance();
        ContentValues row = new ContentValues();
        row.put("title_id", "2000");
        row.put("vol_no", "002");
        row.put("title_vol_name", "見本 2");
        row.put("contents_id", "X2001");
        row.put("download_status", BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString());
        // Volume 002 becomes a second downloaded row of title 2000, with contents id X2001.
        dao.getDatabase().insertOrThrow("book_title_volume", null, row);
        // Volume 002 is related to the free-reading shelf.
        dao.insertShelfRelation(dao.getDatabase(), "2000", "002", dao.getFreeReadingShelfId());
        BookTitleModel read = dao.getBookTitle("X2000");
        read.setSupported("1");
        BookTitleModel next = dao.getBookTitle("X2001");
        next.setSupported("1");
        next.setAbst("");
        // the page as the viewer's end opens it when the store has a next volume (AfterReadingLauncher)
        AfterReadingComposeActivity page = Robolectric.buildActivity(AfterReadingComposeActivity.class,
                new Intent(viewer, AfterReadingComposeActivity.class).putExtra("Book_Model", read).putExtra("Next_Model", next))
                .setup().get();

        // 次の巻を読む
        View nextVolume = page.findViewById(R.id.btn_ok_end_page);
        // (1, 1) is in the button's own coordinates, just inside its top-left corner.
        long now = SystemClock.uptimeMillis();
        nextVolume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        nextVolume.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The viewer from @Before, not the after-reading page, is the one that finishes, and its
        // guidance manager records that the next book starts.
        assertTrue(viewer.isFinishing());
        assertTrue(viewer.mAfterReadingGuidanceManager.nextBookStartUp);
    }

    @Test
    public void theViewerShelfsNextVolumeAsksTheShelfToOpenItAndEndsThisViewer() throws Exception {
        // volume 2 of the series, downloaded, beside volume 1 on the shelf the viewer came from
        ContentValues row = new ContentValues();
        row.put("vol_no", "002");
        row.put("download_status", BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString());
        // A second row for title 2000, contents id X2001, with volume 002 and a downloaded status
        // taken from the given values.
        ShelfBookRows.putOnDefaultShelf("2000", "見本", "X2001", row);
        // the shelf's setting of no new volumes shown: the strip lists the volumes held, asking the store for none
        PreferenceManager2.getInstance().putBoolean(viewer.getString(R.string.preference_key_dl_books_auto), false, PreferenceKey.SHELF_PREFERNCE);
        // The viewer is destroyed so that the book can be reopened as part of a series.
        started.pause().stop().destroy();
        // Format, series flag and contents id of volume 1, set before reopening.
        book.setCurrentFileFormatType(EbookFormat.XMDF);
        book.setHasSeries(1);
        book.setContentsID("X2000");
        openViewer();
        // the menu shows the series' strip; the user taps volume 2's cover
        tapCentre();
        android.view.ViewGroup strip = viewer.findViewById(R.id.footer_thumbnail_list);
        // The strip's child 1 is volume 2's cover, after volume 1 at child 0.
        strip.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent push = null;
        // The loop keeps the last matching broadcast; if none matched, push stays null and the
        // next line fails.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getAction().equals(viewer.getPackageName() + "StartUpLocalPushStartViewer")) {
                push = sent;
            }
        }
        assertEquals("002", push.getStringExtra("extra_vol_no"));
        // The shelf id is the default shelf's, the shelf volume 1 was opened from.
        assertEquals(BookDatabase.getInstance().getDefaultShelfId(), push.getIntExtra("extra_shelf_Id", -1));
        assertTrue(viewer.isFinishing());
    }
}
