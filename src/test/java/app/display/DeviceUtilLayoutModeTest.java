/*
 * Runs DeviceUtil.getLayoutMode under two Robolectric device configurations. Both are landscape;
 * only the smallest width tells them apart.
 */
package app.display;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Where the viewer expects the navigation bar in landscape: beside it on a phone, below on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilLayoutModeTest {

    /**
     * Smallest width 360dp, a phone size, laid out 640 by 360.
     */
    @Test
    @Config(qualifiers = "sw360dp-w640dp-h360dp-land")
    public void phoneInLandscapeHasTheBarBeside() {
        assertEquals(ViewerLayoutMode.BESIDE, DeviceUtil.getLayoutMode(RuntimeEnvironment.getApplication()));
    }

    /**
     * Smallest width 800dp, a tablet size, still landscape, so only the width class differs.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletKeepsTheBarBelow() {
        assertEquals(ViewerLayoutMode.BOTTOM, DeviceUtil.getLayoutMode(RuntimeEnvironment.getApplication()));
    }
}
