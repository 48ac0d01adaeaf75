package app.locals;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;

/** The ViewModelStoreOwner of the current composition (LocalViewModelStoreOwner). */
public final class ViewModelLocals {
    private ViewModelLocals() {
    }

    public static ViewModelStoreOwner storeOwner(Composer composer) {
        return LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, 0);
    }
}
