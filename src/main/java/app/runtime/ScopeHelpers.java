/*
 * Creates a scope bound to the given composer, with no extra context elements. It remembers
 * nothing itself, so callers must keep the result across recompositions.
 */
package app.runtime;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** The coroutine scope of the composition that remembers it (rememberCoroutineScope's body). */
public final class ScopeHelpers {
    private ScopeHelpers() {
    }

    public static CoroutineScope rememberScope(Composer composer) {
        return EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer);
    }
}
