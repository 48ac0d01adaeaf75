package app.closure;

/**
 * Context element whose scale factor is always 1.0; the context operations go to DrmThreadLocks
 * helpers.
 */
public final class UnitDensity implements modifier.DurationScale {
    @Override
    public final Object fold(Object initial, functions.Function2 operation) {
        // Acts as a single-element context, so operation is applied exactly once.
        return operation.invoke(initial, this);
    }

    @Override
    public final coroutinecontext.NodeElement get(coroutinecontext.ContextKey key) {
        return app.protobuf.DrmThreadLocks.getElement(this, key);
    }

    @Override
    public final coroutinecontext.CoroutineContextBase minusKey(coroutinecontext.ContextKey key) {
        return app.protobuf.DrmThreadLocks.minusElementKey(this, key);
    }

    @Override
    public final coroutinecontext.CoroutineContextBase plus(coroutinecontext.CoroutineContextBase context) {
        return app.protobuf.DrmThreadLocks.plusContext(this, context);
    }

    @Override
    public final float getScaleFactor() {
        // Fixed at 1.0 regardless of any system setting.
        return 1.0F;
    }
}
