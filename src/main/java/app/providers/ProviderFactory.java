package app.providers;

import androidx.compose.runtime.SnapshotStateKt;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;

/** Produces the value selected by {@code kind} each time it is invoked. */
public final class ProviderFactory implements Function0<Object> {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 4:
                return Unit.INSTANCE;
            case 6: {
                // nextInt(2147418112) yields 0 to 2147418111; adding 65536 gives 65536 to
                // Integer.MAX_VALUE without overflow.
                return Random.Default.nextInt(2147418112) + 65536;
            }
            case 7:
                // Default for a lookup that must be provided by an enclosing scope; reaching it is
                // an error.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 17:
                return new HashSet<>();
            case 19:
                // Fails on purpose when the scope is read outside a suitable NavEntry.
                throw new IllegalStateException("Unexpected access to LocalNavAnimatedContentScope. You should only access LocalNavAnimatedContentScope inside a NavEntry passed to NavDisplay that is not in a OverlayScene.");
            case 21:
                return SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
            default:
                // The other kinds were Crashlytics, Koin and Compose lambdas merged into this
                // class; those libraries build their values themselves, so none is asked for here.
                throw new IllegalArgumentException("Unknown kind " + this.kind);
        }
    }
}
