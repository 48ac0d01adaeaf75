/*
 * Pairs the Android context with a coroutine scope on the IO dispatcher. Each holder creates its
 * own scope when it is built, so work launched in it runs off the main thread.
 */
package push;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The context a push configuration send runs with, and the background scope it is launched in.
 */
public final class ContextHolder {
    public final Context context;
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public ContextHolder(Context context) {
        this.context = context;
    }
}
