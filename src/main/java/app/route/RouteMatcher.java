/*
 * Routes are kept in one read-only list, built lazily and sorted by path length, longest first.
 * findRoute trims the slashes from the URL path and from each route path. It then returns the
 * first route whose path equals the URL path or, for a WILDCARD route, occurs anywhere inside it.
 */
package app.route;

import android.net.Uri;

import O6.MatchMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Finds the route of a page URL among the known routes, longest path first, so that the most
 * specific route wins; a URL that matches none is UnknownRoute.
 */
public final class RouteMatcher {
    public static final RouteMatcher INSTANCE = new RouteMatcher();

    /**
     * Built once, on the first findRoute call, and shared by every later lookup.
     */
    public static final Lazy<List<PageRoute>> lazyDefaults = LazyKt.lazy(() -> {
        List<PageRoute> routes = new ArrayList<>(Arrays.<PageRoute>asList(
                StoreTopRoute.INSTANCE, LoginRoute.INSTANCE, AuthTerminalRoute.INSTANCE,
                LicenseAgreementRoute.INSTANCE, ContentLicenseRoute.INSTANCE, CookiePolicyRoute.INSTANCE,
                ContactRoute.INSTANCE, ContactConfirmRoute.INSTANCE, ContactUpdateRoute.INSTANCE,
                ContactCompleteRoute.INSTANCE, FinishReadingRoute.INSTANCE, AfterReadingReviewSp.INSTANCE,
                AfterReadingOfflineSampleTab.INSTANCE, AfterReadingReviewTab.INSTANCE,
                BinBViewerRoute.INSTANCE, ErrorPageRoute.INSTANCE));
        // Lengths are never negative, so the subtraction cannot overflow. The sort is stable, so
        // routes of equal length keep their listed order.
        Collections.sort(routes, (left, right) -> right.getPath().length() - left.getPath().length());
        return Collections.unmodifiableList(routes);
    });

    private RouteMatcher() {
    }

    /**
     * Strips every leading and trailing slash, so "/a/b//" becomes "a/b".
     */
    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    public PageRoute findRoute(String url) {
        if (url == null) {
            return UnknownRoute.INSTANCE;
        }
        String path = Uri.parse(url).getPath();
        // getPath gives null when the URL has no path part.
        if (path == null) {
            return UnknownRoute.INSTANCE;
        }
        path = trimSlashes(path);
        for (PageRoute route : lazyDefaults.getValue()) {
            String routePath = trimSlashes(route.getPath());
            // For example, the path "x/viewer/y" matches a WILDCARD route "/viewer/" through
            // contains. An exact route matches only if its trimmed path is the whole of
            // "x/viewer/y".
            boolean matched = route.getMatchMode() == MatchMode.WILDCARD
                    ? path.contains(routePath)
                    : path.equals(routePath);
            if (matched) {
                return route;
            }
        }
        return UnknownRoute.INSTANCE;
    }
}
