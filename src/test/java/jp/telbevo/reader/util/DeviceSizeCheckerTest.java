/*
 * Pins DeviceSizeChecker.isTablet to a smallest width of 600dp. Robolectric's qualifiers set the
 * configuration for each test: 600dp in landscape gives true and 599dp gives false, so the
 * boundary width itself counts as a tablet.
 */
package jp.telbevo.reader.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shelf screens lay out for a tablet from a smallest width of 600dp, in either orientation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSizeCheckerTest {
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void smallestWidth600IsATablet() {
        assertTrue(new DeviceSizeChecker(RuntimeEnvironment.getApplication()).isTablet());
    }

    @Test
    @Config(qualifiers = "sw599dp")
    public void smallestWidth599IsNot() {
        assertFalse(new DeviceSizeChecker(RuntimeEnvironment.getApplication()).isTablet());
    }
}
