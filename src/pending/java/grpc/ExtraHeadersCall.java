/*
 * Wraps a g_2 call as an x_2 whose t returns the delegate. q first applies the stored extra
 * headers to the given headers and then forwards both arguments to the delegate.
 */
package grpc;

import T5.c0_2;
import T5.g_2;
import T5.x_2;
import T5.y_2;

public final class ExtraHeadersCall extends x_2 {
    public final ExtraHeaders extraHeaders;
    public final g_2 delegate;

    @Override
    public final g_2 t() {
        return delegate;
    }

    public ExtraHeadersCall(ExtraHeaders extraHeaders, g_2 delegate) {
        this.extraHeaders = extraHeaders;
        this.delegate = delegate;
    }

    @Override
    public final void q(y_2 responseListener, c0_2 headers) {
        // Must run before delegate.q so that the delegate receives the added headers.
        headers.d(this.extraHeaders.headers);
        delegate.q(responseListener, headers);
    }
}
