/*
 * Carries only a message and no cause, so everything known about the failed request has to be in
 * that text.
 */
package app.error;

/**
 * An API request that the server did not answer with HTTP 200. Unchecked: the API client raises it
 * from methods that declare no exception, and callers catch it beside their checked ones.
 */
public class ApiException2 extends RuntimeException {
    public ApiException2(String message) {
        super(message);
    }
}
