package app.errors;

/**
 * Base class of the exceptions in this package.
 */
public class SdkException extends RuntimeException {
    
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -360986353760294587L;

    /**
     * Creates a new exception using the given parameters.
     */
    public SdkException(final String message) {
        // Message only; the cause stays null.
        super(message);
    }
    
    /**
     * Creates a new exception using the given parameters.
     */
    public SdkException(final String message, final Throwable t) {
        // Keeps the cause so the chained stack trace is preserved.
        super(message, t);
    }
    
}
