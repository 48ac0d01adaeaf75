/*
 * Default-value supplier shared by many composition locals, where the selector fixed at
 * construction picks what invoke returns. Most selectors give a constant, a shared singleton or a
 * fresh empty-valued object. Selectors 1 and 28 throw, as does any value outside 0 to 28.
 * Selectors 6 and 7 build route lists, and 9 probes the window layout extensions.
 */
package app.closure;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.ArrayList;
import java.util.List;

public final class LocalProvider implements functions.Supplier {

    public final int selector;

    public LocalProvider(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        int selector = this.selector;
        windowlayout.LayoutInfoBackend adapter = null;
        switch (selector) {
            // Selector 0 always answers Boolean.TRUE.
            case 0:
                float density = DragSupport.baseDensity;
                return Boolean.TRUE;
            // Selector 1 has no usable default, so reading the local without a provider fails with
            // this message.
            case 1:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            // Selector 2 gives a fresh IntSizeValue of zero width and height.
            case 2:
                return new sizes.IntSizeValue(0, 0);
            // Selectors 3, 8 and 12 give null.
            case 3:
                runtime.ContextSlot slot10 = selection.SelectionLocals.local;
                return null;
            // Selectors 4 and 5 each give a new PackedIntPair built from 0L.
            case 4:
                return new units.PackedIntPair(0L);
            case 5:
                return new units.PackedIntPair(0L);
            // Selector 6 lists the PageRoute singletons named here and sorts them with
            // MultiComparator(1). A new route must be added to this array to appear in the list.
            case 6:
                Iterable routes = reporting.ErrorReporter.listOf(new app.route.PageRoute[]{
                        route.HomeRoute.INSTANCE, route.BookshelfRoute.INSTANCE, route.StoreRoute.INSTANCE, route.SearchRoute.INSTANCE, route.LoginSelectRoute.INSTANCE, app.route.LoginRoute.INSTANCE,
                        route.SignUpRoute.INSTANCE, route.PasswordResetRoute.INSTANCE, route.AccountRoute.INSTANCE, route.AccountEditRoute.INSTANCE, route.SettingsRoute.INSTANCE,
                        route.NotificationSettingsRoute.INSTANCE, route.ViewerSettingsRoute.INSTANCE, route.DownloadSettingsRoute.INSTANCE, route.StorageSettingsRoute.INSTANCE, route.AboutRoute.INSTANCE,
                        route.AuthStartRoute.INSTANCE, route.AuthCallbackRoute.INSTANCE, route.AuthErrorRoute.INSTANCE, route.AuthRetryRoute.INSTANCE, app.route.AuthTerminalRoute.INSTANCE,
                        route.TermsOfServiceRoute.INSTANCE, route.PrivacyPolicyRoute.INSTANCE, app.route.LicenseAgreementRoute.INSTANCE,
                        app.route.ContentLicenseRoute.INSTANCE, app.route.CookiePolicyRoute.INSTANCE, app.route.ContactRoute.INSTANCE, app.route.ContactConfirmRoute.INSTANCE,
                        app.route.ContactUpdateRoute.INSTANCE, app.route.ContactCompleteRoute.INSTANCE, route.HelpRoute.INSTANCE, route.FaqRoute.INSTANCE,
                        route.NewsRoute.INSTANCE, app.route.FinishReadingRoute.INSTANCE, route.AfterReadingRoute.INSTANCE, route.AfterReadingSampleRoute.INSTANCE,
                        app.route.AfterReadingReviewSp.INSTANCE, app.route.AfterReadingOfflineSampleTab.INSTANCE, route.AfterReadingRecommendRoute.INSTANCE, app.route.AfterReadingReviewTab.INSTANCE,
                        app.route.GuideRoute.instance, app.route.YearRetrospectiveMyRoute.instance, app.route.BinBViewerRoute.INSTANCE, app.route.ErrorPageRoute.INSTANCE
                });
                return app.readonly.CollectionUtils.sortedWith(routes, new comparators.MultiComparator(1));
            // Selector 7 returns a new list of the lazily built default routes whose type is
            // WEB_VIEW, keeping their order; an empty default list gives an empty result.
            case 7:
                List allDefaults = (List) app.route.RouteMatcher.lazyDefaults.getValue();
                ArrayList result = new ArrayList();
                for (Object element : allDefaults) {
                    if (((app.route.PageRoute) element).getType() == routetype.PageType.WEB_VIEW) {
                        result.add(element);
                    }
                }
                return result;
            case 8:
                runtime.ViewTagKey key = ripple.RippleLocals.local;
                return null;
            // Selector 9 loads the window layout component through the class loader of
            // WindowExtensionsProvider and wraps it in a backend. It returns null when there is no
            // class loader or component. It also returns null when any Throwable is raised along
            // the way, since the catch swallows it.
            case 9:
                try {
                    ClassLoader classLoader = windowext.WindowExtensionsProvider.class.getClassLoader();
                    windowext.LayoutComponentLoader loader = classLoader != null ? new windowext.LayoutComponentLoader(classLoader, new windowreflect.ClassLoaderGuard(classLoader, 1)) : null;
                    if (loader != null) {
                        WindowLayoutComponent component = loader.getLayoutComponent();
                        if (component != null) {
                            windowreflect.ClassLoaderGuard predicate = new windowreflect.ClassLoaderGuard(classLoader, 1);
                            int vendorApiLevel = app.validation.WindowApiLevel.vendorApiLevel();
                            // The vendor API level picks the backend. Level 9 or above gives Api9,
                            // 6 to 8 gives Api6, 2 to 5 gives Api2, exactly 1 gives the base
                            // WindowLayoutAdapter, and 0 or below gives a plain LayoutInfoBackend.
                            // For example, level 7 gives WindowLayoutAdapterApi6.
                            adapter = vendorApiLevel >= 9
                                    ? new windowlayout.WindowLayoutAdapterApi9(component, predicate)
                                    : vendorApiLevel >= 6
                                    ? new windowlayout.WindowLayoutAdapterApi6(component, predicate)
                                    : vendorApiLevel >= 2
                                    ? new windowlayout.WindowLayoutAdapterApi2(component, predicate)
                                    : vendorApiLevel == 1
                                    ? new app.windowlayout.WindowLayoutAdapter(component, predicate)
                                    : new windowlayout.LayoutInfoBackend();
                        }
                    }
                } catch (Throwable ignored) {
                }
                return adapter;
            // Selector 10 answers the IO dispatcher singleton.
            case 10:
                scheduling.DefaultDispatcher emptyScope = dispatch.DispatcherHolder.defaultDispatcher;
                return scheduling.IoDispatcher.INSTANCE;
            // Selector 11 gives a PackedLong holding 1L.
            case 11:
                return new text.PackedLong(1L);
            case 12:
                runtime.ViewTagKey key11 = text.TextLocals.local;
                return null;
            // Selector 13 gives the shared TextDefaults.DEFAULT.
            case 13:
                return text.TextDefaults.DEFAULT;
            // Selectors 14 and 15 return the default shape and typography singletons.
            case 14:
                runtime.ViewTagKey key14 = material.MaterialLocals.local;
                return material.DefaultShapes.INSTANCE;
            case 15:
                runtime.ViewTagKey key15 = material.MaterialLocals.local;
                return material.DefaultTypography.INSTANCE;
            // Selectors 16 and 18 answer TRUE, while 20 and 22 answer FALSE.
            case 16:
                runtime.ContextSlot slot16 = material.ColorSchemes.local;
                return Boolean.TRUE;
            // Selector 17 returns the float 1.0, boxed as a Float.
            case 17:
                return 1.0F;
            case 18:
                modifierlocal.LocalKey flag = material.MinimumSizeLocals.local;
                return Boolean.TRUE;
            // Selector 19 gives an IntValue of 48.
            case 19:
                return new units.IntValue(48);
            case 20:
                runtime.ContextSlot slot20 = material.RippleConfigLocals.local;
                return Boolean.FALSE;
            // Selector 21 builds a new ThemeConfig. Its color scheme comes from 48 zero longs
            // followed by -1 and 65535, alongside fresh typography and shape sets and the default
            // motion scheme.
            case 21:
                return new material.ThemeConfig(material.ColorSchemes.create(
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        -1, 65535), new material.TypographySet(), new material.ShapeSet(), material.MotionScheme.DEFAULT);
            case 22:
                int flag22 = material.TextSelectionLocals.flag;
                return Boolean.FALSE;
            // Selectors 23, 24, 25 and 27 return a new ContentColors, ShapeSet, IntValue of 0 and
            // TypographySet on every call, so no two callers share one. Selector 26 returns the
            // NoIndication singleton.
            case 23:
                return new material.ContentColors();
            case 24:
                return new material.ShapeSet();
            case 25:
                return new units.IntValue(0);
            case 26:
                return indication.NoIndication.INSTANCE;
            case 27:
                return new material.TypographySet();
            // Selector 28 reports through Preconditions.fail and then throws AppException(11), so
            // it never returns a value.
            case 28:
                runtime.Preconditions.fail("Unexpected call to default provider");
                throw new errors.AppException(11);
            // Any selector above 28 or below 0 ends here and throws.
            default:
                throw new IllegalStateException("CompositionLocal LocalHostDefaultProvider not present");
        }
    }
}
