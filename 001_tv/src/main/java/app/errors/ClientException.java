/*
 * Unchecked SdkException subtype that only forwards a message, and optionally a cause, to its
 * base.
 */
package app.errors;

public class ClientException extends SdkException {

    private static final long serialVersionUID = 18652370184765725L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable t) {
        super(message, t);
    }
}
