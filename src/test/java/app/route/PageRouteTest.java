/*
 * Checks that PageRoute.findRoute maps a URL to the right route object. Exact routes must match
 * the whole path, and a query string does not stop the match. Wildcard routes also take deeper
 * paths and a local file asset. assertSame is used because each route is a single INSTANCE.
 */
package app.route;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which store page a URL is decides the web screens' app bar and back handling. */
@RunWith(RobolectricTestRunner.class)
public class PageRouteTest {
    @Test
    public void exactRoutesMatchTheWholePathOnly() {
        assertSame(LoginRoute.INSTANCE, PageRoute.findRoute("https://store.example/login?aff=1"));
        assertSame(ContactCompleteRoute.INSTANCE, PageRoute.findRoute("https://store.example/index/contact-complete"));
        // A path one segment below an exact route falls through to UnknownRoute instead of
        // matching LoginRoute.
        assertSame(UnknownRoute.INSTANCE, PageRoute.findRoute("https://store.example/login/forgot"));
    }

    @Test
    public void wildcardRoutesMatchDeeperPathsAndLocalPages() {
        // The trailing title and volume segments sit below the wildcard route's prefix and still
        // match it.
        assertSame(FinishReadingRoute.INSTANCE,
                PageRoute.findRoute("https://store.example/product/finish-reading/title/1/vol/2"));
        assertSame(AfterReadingReviewTab.INSTANCE,
                PageRoute.findRoute("file:///android_asset/afterreading/index.html"));
    }
}
