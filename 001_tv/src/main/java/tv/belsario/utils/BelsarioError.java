/*
 * Exception that carries a string error code beside the usual message; the protected constructor
 * leaves creation to the newError factories or to subclasses.
 */
package tv.belsario.utils;

/**
 * An error passed to ICommandCallback.onFailure: an error code (such as GENERIC_ERROR,
 * COMMAND_FAILED, EXCEEDED_TIMEOUT) and an optional message.
 */
public class BelsarioError extends Exception {

    private final String error;

    protected BelsarioError(String error, String message) {
        super(message);
        this.error = error;
    }

    public static BelsarioError newError(String error, String message) {
        return new BelsarioError(error, message);
    }

    public static BelsarioError newError(String error) {
        return new BelsarioError(error, null);
    }

    /**
     * @return the error code
     */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        String message = getMessage();
        // The message part is left out when null, so newError("GENERIC_ERROR") prints
        // BelsarioError{GENERIC_ERROR}.
        return "BelsarioError{" + error + (message != null ? ": " + message : "") + "}";
    }
}
