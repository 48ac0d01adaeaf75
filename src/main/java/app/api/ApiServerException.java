/*
 * Adds no state, so only its type tells server errors apart from other ApiExceptions.
 */
package app.api;

import app.error.ApiException;

/**
 * The store server answered a request with an error; the message is the server's, or the app's
 * network error text when the answer had no body.
 */
public class ApiServerException extends ApiException {
    public ApiServerException(String message) {
        super(message);
    }
}
