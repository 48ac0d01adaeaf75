/*
 * Future type bound to one client call. The h hook calls clientCall.a with a fixed message and a
 * null cause, and i describes the future by naming its clientCall.
 */
package grpc;

import A2.l;

import K4.m_2;

import T5.g_2;

public final class GrpcFuture
        extends m_2
{
    public final g_2 clientCall;

    // Cancels the underlying call when this future is cancelled.
    @Override
    public final void h() {
        clientCall.a("GrpcFuture was cancelled", null);
    }

    @Override
    public final String i() {
        // The description contains the clientCall under the label "clientCall".
        l helper = com.bumptech.glide.d_2.O(this);
        helper.d(clientCall, "clientCall");
        return helper.toString();
    }

    public GrpcFuture(g_2 clientCall) {
        this.clientCall = clientCall;
    }
}
