/*
 * Checks how BinBUrlCorrector.getTriggerType compares the URL before and after a move between
 * viewer pages. A move from a bviewer path into its s subpath gives TO_IMAGE_VIEWER, and the move
 * back gives TO_TEXT_VIEWER. Two pages of the same kind, a path that only begins with the letters
 * bviewer, or a null first URL all give NONE.
 */
package jp.telbevo.reader.util.web;

import static org.junit.Assert.assertEquals;

import jp.telbevo.reader.util.web.BinBUrlCorrector.ReloadTriggerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching between the text and image web viewers reloads the book. */
@RunWith(RobolectricTestRunner.class)
public class BinBUrlCorrectorTest {
    private final BinBUrlCorrector corrector = new BinBUrlCorrector();

    @Test
    public void textToImageAndBackAreDetected() {
        assertEquals(ReloadTriggerType.TO_IMAGE_VIEWER, corrector.getTriggerType(
                "https://h/bviewer/?cid=1_2", "https://h/bviewer/s/?cid=1_2&rurl=https://h/bclose"));
        assertEquals(ReloadTriggerType.TO_TEXT_VIEWER, corrector.getTriggerType(
                "https://h/bviewer/s/x/y", "https://h/bviewer"));
    }

    @Test
    public void samekindOrUnknownPathsDoNotReload() {
        assertEquals(ReloadTriggerType.NONE, corrector.getTriggerType(
                "https://h/bviewer/a", "https://h/bviewer/b"));
        assertEquals(ReloadTriggerType.NONE, corrector.getTriggerType(
                "https://h/bviewer", "https://h/bviewersysconfig/s"));
        assertEquals(ReloadTriggerType.NONE, corrector.getTriggerType(null, "https://h/bviewer/s"));
    }
}
