package app.providers;

import app.elements.Element;

import b0.e1_2;
import b0.s_2;
import b0.v_2;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;

import jp.telbevo.reader.ui.features.license.LicenseActivity;

import o8.t_2;

import org.koin.compose.ComposeContextWrapper;

import z.B0_2;
import z.K0_2;
import z.S_2;
import z.n0_2;

/** Produces the value selected by {@code kind} each time it is invoked. */
public final class ProviderFactory implements B8.a_2 {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    public ProviderFactory(ElementSource source) {
        this.kind = 0;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Collection collection = null;
                // The list is always empty, so this case always returns ElementArrays.EMPTY.
                Collection elements = new ArrayList<>(0);
                if (!elements.isEmpty()) {
                    collection = elements;
                }
                if (collection != null) {
                    return (Element[]) collection.toArray(new Element[0]);
                }
                return ElementArrays.EMPTY;
            }
            case 1:
                return CrashlyticsWorkers.Companion.c();
            case 2:
                return CrashlyticsWorkers.Companion.a();
            case 3:
                return CrashlyticsWorkers.Companion.b();
            case 4:
                return t_2.a;
            case 5: {
                // Reads the local only for its side effect of loading the class; the value is
                // unused.
                v_2 local = d.g_2.a;
                return null;
            }
            case 6: {
                // Random int from 65536 up to Integer.MAX_VALUE.
                E8.a_2 random = E8.e_2.i;
                // nextInt(2147418112) yields 0 to 2147418111; adding 65536 gives 65536 to
                // Integer.MAX_VALUE without overflow.
                return E8.e_2.i.a().nextInt(2147418112) + 65536;
            }
            case 7:
                // Default for a lookup that must be provided by an enclosing scope; reaching it is
                // an error.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 8: {
                e1_2 local = m0.b_2.a;
                return m0.a_2.i;
            }
            // Cases 9 to 12 need a started KoinApplication in p9.a_2.b and throw otherwise.
            case 9: {
                n9.a_2 application = p9.a_2.b;
                if (application != null) {
                    // The nested factory of kind 12 later returns the same application lazily.
                    return new ComposeContextWrapper<>(application, new ProviderFactory(12));
                }
                throw new IllegalStateException("KoinApplication has not been started");
            }
            case 10: {
                n9.a_2 application = p9.a_2.b;
                if (application != null) {
                    // Pairs application.c.d with a factory of kind 11 that resolves that same
                    // value.
                    return new ComposeContextWrapper<>(application.c.d, new ProviderFactory(11));
                }
                throw new IllegalStateException("KoinApplication has not been started");
            }
            case 11: {
                n9.a_2 application = p9.a_2.b;
                if (application != null) {
                    return application.c.d;
                }
                throw new IllegalStateException("KoinApplication has not been started");
            }
            case 12: {
                n9.a_2 application = p9.a_2.b;
                if (application != null) {
                    return application;
                }
                throw new IllegalStateException("KoinApplication has not been started");
            }
            case 13:
                return new o0.d_2(new LinkedHashMap<>());
            case 14: {
                e1_2 local = o0.g_2.a;
                return null;
            }
            case 15: {
                e1_2 local = q0.e_2.a;
                return null;
            }
            case 16: {
                e1_2 local = q0.g_2.a;
                return null;
            }
            case 17:
                return new HashSet<>();
            case 18: {
                v_2 local = q2.l.a;
                return null;
            }
            case 19:
                // Fails on purpose when the scope is read outside a suitable NavEntry.
                throw new IllegalStateException("Unexpected access to LocalNavAnimatedContentScope. You should only access LocalNavAnimatedContentScope inside a NavEntry passed to NavDisplay that is not in a OverlayScene.");
            case 20: {
                v_2 local = t2.b_2.a;
                return null;
            }
            case 21: {
                int licenseValue = LicenseActivity.DEFAULT_VALUE;
                return s_2.t(null);
            }
            case 22: {
                v_2 local = n0_2.a;
                return S_2.a;
            }
            case 23:
                return new B0_2();
            default:
                // Every kind above 23, and every negative kind, falls back here.
                return new K0_2(0);
        }
    }
}
