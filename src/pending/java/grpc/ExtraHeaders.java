/*
 * Wraps one c0_2 header object that ExtraHeadersCall applies to each call's headers.
 */
package grpc;

import D8.a_2;

import T5.c0_2;

public final class ExtraHeaders {
    public final c0_2 headers;

    public ExtraHeaders(c0_2 extraHeaders) {
        a_2.n(extraHeaders, "extraHeaders");
        this.headers = extraHeaders;
    }
}
