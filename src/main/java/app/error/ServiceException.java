/*
 * Unchecked and message-only. ResponseException extends it, so catching ServiceException also
 * catches store-answer errors.
 */
package app.error;

/**
 * A service the app binds (the download service) that is not ready for the request, or a store
 * answer that a request could not use (ResponseException). Unchecked: the Java callers that throw
 * it declare it, the Kotlin tasks catch it.
 */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
