/*
 * Holds two static bridges. One resolves a view model through Koin's resolveViewModel, leaving the
 * key and the parameters null. The other calls LicenseListScreen with the given close and click
 * callbacks, view model, list state and composer.
 */
package app.helpers;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;
import org.koin.viewmodel.GetViewModelKt;

import app.license.HomeRouterAction;
import app.license.LicenseScreensKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/** Statics the decompiled licence screen calls with its composer. */
public final class Helpers {
    private Helpers() {
    }

    /** Koin's view model lookup in the given store, with no key and no parameters. */
    public static <T extends ViewModel> T resolveViewModel(KClass<T> vmClass, ViewModelStore viewModelStore,
            CreationExtras extras, Scope scope, Qualifier qualifier) {
        // Reorders the arguments to Koin's order, where the qualifier comes before the scope, the
        // reverse of this method's parameters.
        return GetViewModelKt.resolveViewModel(vmClass, viewModelStore, null, extras, qualifier, scope, null);
    }

    public static void licenseListScreen(Function0<?> onClose, Function1<Object, ?> onLicenseClick,
            HomeRouterAction viewModel, LazyListState listState, Composer composer, int changed) {
        LicenseScreensKt.LicenseListScreen(onClose, onLicenseClick, viewModel, listState, composer, 0);
    }
}
