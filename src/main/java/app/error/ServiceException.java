package app.error;

/** A service the app binds (the download service) that is not ready for the request. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
