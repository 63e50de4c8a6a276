/*
 * Unchecked SdkException subtype that passes a message and optional cause straight through.
 */
package app.errors;

public class ServiceException extends SdkException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable t) {
        super(message, t);
    }

}
