/*
 * Opens EPUB books the way the shelf does and drives the resulting viewer activity in Robolectric.
 * open(EbookFormat) only checks which viewer class the shelf starts. open(EbookFormat, File) goes
 * further: it starts that viewer, swaps in a plain decoder, EpubFile and page adapter by
 * reflection, and runs startShow, so pages really load. The page tests then act through touches,
 * menu buttons, activity results or the page bar. They read the shown page's image path with
 * shownImage, which polls until a bitmap is loaded.
 */
package app.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.afterreading.DelegateViewer;
import app.afterreading.ViewerBook;
import app.format.EbookFormat;
import app.storage.BookDatabase;
import app.storage.DomainListManager;
import app.storage.PreferenceManager2;
import jp.co.welvimex.android.epubviewer.app.AbstractEpubViewerActivity;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.fxl.app.FxlPagerAdapterEpubImpl;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ReversiblePager;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.telbevo.reader.commonmenu.viewer.PageMoveAction;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.ui.features.viewer.FxlEpubViewerComposeActivity;
import jp.telbevo.reader.ui.features.viewer.OmfEpubViewerComposeActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

/** A downloaded EPUB opens in the viewer of its kind: OMF comic or fixed layout. */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {
    /**
     * Built but never taken through its lifecycle; it serves only as the activity the viewer is
     * started from, so its shadow records the started intents.
     */
    private final BSFragmentActivity shelf = Robolectric.buildActivity(BSFragmentActivity.class).get();
    /**
     * Controller of the viewer the last open(EbookFormat, File) started, kept so a test can drive
     * that viewer's lifecycle.
     */
    private ActivityController<? extends Activity> started;

    @Test
    public void comicOpensInTheOmfViewerAndFixedLayoutInTheFxlViewer() throws Exception {
        // The same EpubViewer sends OMF to the comic viewer and FXL to the fixed-layout viewer.
        assertSame(OmfEpubViewerComposeActivity.class, open(EbookFormat.EPUB_OMF));
        assertSame(FxlEpubViewerComposeActivity.class, open(EbookFormat.EPUB_FXL));
    }

    @Test
    public void aMissingFileIsNotOpenable() throws Exception {
        ViewerBook book = book(EbookFormat.EPUB_FXL);
        // Only the path differs from book(), so the missing file alone makes the check fail.
        book.contentPath = "target/no-such.epub";
        // 11 is the request code the viewer is started with, as open(EbookFormat) asserts.
        assertFalse(new EpubViewer(11, false).checkViewerOpenable(shelf, book));
    }

    @Test
    public void behindTheLicenceCheckTheFixedLayoutViewerShowsAndTurnsPages() throws Exception {
        showsAndTurnsPages(EbookFormat.EPUB_FXL);
    }

    @Test
    public void behindTheLicenceCheckTheComicViewerShowsAndTurnsPages() throws Exception {
        showsAndTurnsPages(EbookFormat.EPUB_OMF);
    }

    @Test
    public void aSideTapTurnsTheFixedLayoutPageAndTheCentreTapShowsTheMenu() throws Exception {
        AbstractEpubViewerActivity viewer = open(EbookFormat.EPUB_FXL, new File("stubs/store/data/contents/1100_001.epub"));
        PagerSurfaceView pager = pager(viewer);
        assertEquals("OEBPS/i1.png", shownImage(pager));
        // A tap at a tenth of the width is a side tap and turns one page on.
        tap(viewer, 0.1f);
        assertEquals("OEBPS/i2.png", shownImage(pager));
        // A tap in the middle turns no page and shows the menu instead.
        tap(viewer, 0.5f);
        assertTrue(viewer.isVisibleViewerMenu());
        // the menu's settings button opens the detail settings
        viewer.mController.bottomBar.thirdButton.performClick();
        // Runs the click's posted work so the start is recorded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ViewerDetailConfigComposeActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookmarkChosenInTheListMovesTheFixedLayoutPage() throws Exception {
        AbstractEpubViewerActivity viewer = open(EbookFormat.EPUB_FXL, new File("stubs/store/data/contents/1100_001.epub"));
        PagerSurfaceView pager = pager(viewer);
        assertEquals("OEBPS/i1.png", shownImage(pager));
        // the menu's bookmark button starts the list; the bookmark chosen there (the third page) comes back as its result
        tap(viewer, 0.5f);
        viewer.mController.bottomBar.secondButton.performClick();
        ShadowActivity.IntentForResult list = shadowOf(viewer).getNextStartedActivityForResult();
        // The list is started for a result with request code 256; the result below is delivered on
        // that same intent.
        assertEquals(256, list.requestCode);
        // The viewer is stopped while the list is on top, restarted before the result arrives and
        // resumed only after it, the order the platform follows on return.
        started.pause().stop();
        BookmarkModel chosen = new BookmarkModel();
        // Page numbers count from 0, so 2 is the third page, i3.png.
        chosen.setPageNo(2);
        started.restart();
        // The result comes back with code 273 and the bookmark in the config_bookmark extra; the
        // assert below shows the page moved by the time the viewer resumed.
        shadowOf(viewer).receiveResult(list.intent, 273, new Intent().putExtra("config_bookmark", chosen));
        started.resume();
        assertEquals("OEBPS/i3.png", shownImage(pager));
    }

    @Test
    public void aLeftToRightFixedLayoutBookTurnsOnWithAFingerMovingLeftAndItsPageBarAgrees() throws Exception {
        // a left-to-right book (pages i1..i4.png): the page view lays its pages out right to left
        AbstractEpubViewerActivity viewer = open(EbookFormat.EPUB_FXL, new File("src/test/resources/ltr-fxl.epub"));
        PagerSurfaceView pager = pager(viewer);
        assertEquals("OEBPS/i1.png", shownImage(pager));
        // The finger moves left from 80% to 20% of the width, and the book turns one page on.
        swipe(viewer, 0.8f, 0.2f);
        assertEquals("OEBPS/i2.png", shownImage(pager));
        swipe(viewer, 0.8f, 0.2f);
        assertEquals("OEBPS/i3.png", shownImage(pager));
        // Moving right goes back one page.
        swipe(viewer, 0.2f, 0.8f);
        assertEquals("OEBPS/i2.png", shownImage(pager));
        // both side taps go on by default
        tap(viewer, 0.08f);
        assertEquals("OEBPS/i3.png", shownImage(pager));
        // The middle tap opens the menu whose bottom bar holds the page bar.
        tap(viewer, 0.5f);
        SeekBar bar = viewer.mController.bottomBar.getPageBar();
        // The bar counts from 0: progress 2 is the third of four pages, shown as 3/4.
        assertEquals(2, bar.getProgress());
        assertEquals("3/4", viewer.mController.bottomBar.pageText.getText().toString());
        // the page bar's jump to its first page
        bar.setProgress(0);
        // The jump is driven by the listener's stop-tracking call, which a programmatic
        // setProgress does not send, so it is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("OEBPS/i1.png", shownImage(pager));
        // The page text follows the jump: page 1 of 4.
        assertEquals("1/4", viewer.mController.bottomBar.pageText.getText().toString());
    }

    /** The stand-in store's comic (pages i1..i3.png) opened as the shelf opens a book, behind the licence check. */
    private void showsAndTurnsPages(EbookFormat format) throws Exception {
        // Both formats open the same file, so only the viewer class differs.
        AbstractEpubViewerActivity viewer = open(format, new File("stubs/store/data/contents/1100_001.epub"));
        PagerSurfaceView pager = pager(viewer);
        assertEquals("OEBPS/i1.png", shownImage(pager));
        // Turns by the viewer's own page action, with no touch involved.
        viewer.execTurnPage(PageMoveAction.GO_NEXT_PAGE);
        assertEquals("OEBPS/i2.png", shownImage(pager));
    }

    /** The viewer the shelf starts on the book file once the licence check passed, its pages shown. */
    private AbstractEpubViewerActivity open(EbookFormat format, File file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each singleton the viewer reads is dropped and started again on this test's application,
        // so nothing from an earlier test is reused.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(app);
        BookDatabase.instance = null;
        // The static helper is cleared as well as the instance.
        BookDatabase.dbHelper = null;
        BookDatabase.getInstance().start(app);
        ViewerBook book = book(format);
        // The file under test replaces book()'s default path before the viewer is chosen and
        // started.
        book.contentPath = file.getAbsolutePath();
        // the shelf's open once the licence check passed (DelegateViewer.run's MESSAGE_OPENED)
        DelegateViewer delegate = new DelegateViewer(shelf, book);
        // Set here because the message is handled directly, without the run that would come before
        // it.
        delegate.viewer = new EpubViewer(11, false);
        // Message 0 is handled synchronously, so the shelf has already started the viewer when
        // this returns.
        delegate.resultHandler.handleMessage(Message.obtain(delegate.resultHandler, 0));
        Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
        // The viewer class is read from the intent rather than fixed, so one helper serves both
        // formats.
        Class<?> viewerClass = Class.forName(intent.getComponent().getClassName());
        // setup() takes the viewer through create, start and resume with that intent.
        started = Robolectric.buildActivity(viewerClass.asSubclass(Activity.class), intent).setup();
        AbstractEpubViewerActivity viewer = (AbstractEpubViewerActivity) started.get();
        // its loader's DrmDecoder refuses the file (the licence check; its error report to Crashlytics
        // fails here, as the test starts no FirebaseApp): the test sets the plain decoder in its place
        Class<?> base = viewerClass.getSuperclass();
        EpubSource decoder = new DrmDecoderDummy(new File(book.contentPath));
        set(viewer, base, "mDecoder", decoder);
        // The file, and the adapter built on it below, both read through the one plain decoder.
        EpubFile epub = new EpubFile(decoder, null);
        set(viewer, base, "mEpubFile", epub);
        set(viewer, base, "mAdapter", new FxlPagerAdapterEpubImpl(epub));
        // startShow is not public, so it is made accessible and called once the fields are in
        // place.
        Method startShow = base.getDeclaredMethod("startShow");
        startShow.setAccessible(true);
        startShow.invoke(viewer);
        // Runs what startShow posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static PagerSurfaceView pager(AbstractEpubViewerActivity viewer) throws Exception {
        // The pager field is also declared on the superclass; the view inside the reversible pager
        // is the one that holds the pages.
        Field pagerField = viewer.getClass().getSuperclass().getDeclaredField("mMainPager");
        pagerField.setAccessible(true);
        return (PagerSurfaceView) ((ReversiblePager) pagerField.get(viewer)).getView();
    }

    /** A finger's tap at the given share of the window's width, half way down; the window drawn after it. */
    private static void tap(Activity viewer, float across) {
        View window = viewer.getWindow().getDecorView();
        float x = window.getWidth() * across, y = window.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart: a tap, well inside the long-press timeout.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moving the main looper's clock a second on lets any handling posted with a delay run
        // too.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawing into an off-screen bitmap of the window's size lets anything done only while
        // drawing happen, as it would on a screen.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger moving across the window (a share of its width to another), half way down; the window drawn after it. */
    private static void swipe(Activity viewer, float from, float to) {
        View window = viewer.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, window.getWidth() * from, y, 0));
        // Ten moves, 30 ms apart, at even steps; going from 0.8 to 0.2, step 5 lands at 0.8 − 0.6
        // × 5/10 = 0.5 of the width.
        for (int i = 1; i <= 10; i++) {
            float x = window.getWidth() * (from + (to - from) * i / 10);
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the end point 30 ms after the last move, at 330 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, window.getWidth() * to, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void set(Object target, Class<?> declaring, String name, Object value) throws Exception {
        // Looked up on the given class, since getDeclaredField does not search superclasses.
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The image of the page the pager shows, once it is loaded. */
    private static String shownImage(PagerSurfaceView pager) throws Exception {
        // Up to 250 rounds with a 20 ms sleep each, about five seconds. Sleeping gives other
        // threads real time, and each idle runs what they posted to the main looper.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Page page = pager.getCurrentPage();
            // A page counts only once its centre bitmap exists, so a page object still loading is
            // not read.
            if (page != null && page.getCenterBitmap() != null) {
                return page.getCenterFilePath().filepath;
            }
            Thread.sleep(20);
        }
        // Null once the time runs out, which fails the caller's assertEquals with the expected
        // path shown.
        return null;
    }

    private Class<?> open(EbookFormat format) throws Exception {
        ViewerBook book = book(format);
        EpubViewer viewer = new EpubViewer(11, false);
        // Opening must be allowed for the default file before the start is tried.
        assertTrue(viewer.checkViewerOpenable(shelf, book));
        // Starts the viewer from the shelf for a result; Robolectric launches nothing, it only
        // records the intent.
        viewer.onViewerOpening(shelf, book);
        ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        // The extra is not parcelled inside the test, so the very same book object comes back.
        assertSame(book, started.intent.getSerializableExtra("viewerContents"));
        // The component names the viewer class the shelf would start.
        return Class.forName(started.intent.getComponent().getClassName());
    }

    private static ViewerBook book(EbookFormat format) {
        BookTitleModel title = new BookTitleModel();
        // The download format alone decides which viewer class is chosen.
        title.setDownloadFileFormatType(format);
        ViewerBook book = new ViewerBook(title);
        // An existing file by default, so checkViewerOpenable passes; tests that need another file
        // replace the path.
        book.contentPath = new File("stubs/store/data/contents/1000_001.epub").getAbsolutePath();
        return book;
    }
}
