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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.afterreading.ViewerBook;
import app.format.EbookFormat;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.ui.features.viewer.FxlEpubViewerComposeActivity;
import jp.telbevo.reader.ui.features.viewer.OmfEpubViewerComposeActivity;

/** A downloaded EPUB opens in the viewer of its kind: OMF comic or fixed layout. */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {
    private final BSFragmentActivity shelf = Robolectric.buildActivity(BSFragmentActivity.class).get();

    @Test
    public void comicOpensInTheOmfViewerAndFixedLayoutInTheFxlViewer() throws Exception {
        assertSame(OmfEpubViewerComposeActivity.class, open(EbookFormat.EPUB_OMF));
        assertSame(FxlEpubViewerComposeActivity.class, open(EbookFormat.EPUB_FXL));
    }

    @Test
    public void aMissingFileIsNotOpenable() throws Exception {
        ViewerBook book = book(EbookFormat.EPUB_FXL);
        book.contentPath = "target/no-such.epub";
        assertFalse(new EpubViewer(11, false).checkViewerOpenable(shelf, book));
    }

    private Class<?> open(EbookFormat format) throws Exception {
        ViewerBook book = book(format);
        EpubViewer viewer = new EpubViewer(11, false);
        assertTrue(viewer.checkViewerOpenable(shelf, book));
        viewer.onViewerOpening(shelf, book);
        ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertSame(book, started.intent.getSerializableExtra("viewerContents"));
        return Class.forName(started.intent.getComponent().getClassName());
    }

    private static ViewerBook book(EbookFormat format) {
        BookTitleModel title = new BookTitleModel();
        title.setDownloadFileFormatType(format);
        ViewerBook book = new ViewerBook(title);
        book.contentPath = new File("stubs/store/data/contents/1000_1.epub").getAbsolutePath();
        return book;
    }
}
