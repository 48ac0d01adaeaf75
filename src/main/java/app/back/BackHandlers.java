/*
 * Java bridge to Compose's BackHandler. The caller's changed value is not forwarded; both trailing
 * ints passed on are zero.
 */
package app.back;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The activity-compose BackHandler. */
public final class BackHandlers {
    private BackHandlers() {
    }

    @SuppressWarnings("unchecked")
    public static void handle(boolean enabled, Function0<?> onBack, Composer composer, int changed) {
        // The cast only satisfies the Unit type and checks nothing at run time, so onBack is
        // handed over as is.
        BackHandlerKt.BackHandler(enabled, (Function0<Unit>) onBack, composer, 0, 0);
    }
}
