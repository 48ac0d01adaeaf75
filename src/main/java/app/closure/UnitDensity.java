/*
 * Motion duration scale that keeps durations at their nominal length. As a lone coroutine context
 * element it folds, looks up, drops and combines like any other element.
 */
package app.closure;

/**
 * Context element whose scale factor is always 1.0; the context operations go to the
 * CoroutineContext.Element default implementations.
 */
public final class UnitDensity implements androidx.compose.ui.MotionDurationScale {
    /**
     * With just one element to visit, fold runs the operation once, giving operation(initial,
     * this).
     */
    @Override
    public final Object fold(Object initial, kotlin.jvm.functions.Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key key) {
        // By the default element rule, get returns this element when key is its own key and null
        // otherwise.
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public final kotlin.coroutines.CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key key) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public final kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext context) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public final float getScaleFactor() {
        return 1.0F;
    }
}
