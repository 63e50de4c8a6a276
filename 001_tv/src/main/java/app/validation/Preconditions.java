package app.validation;

/**
 * Static guards that throw standard unchecked exceptions and never return a value.
 */
public class Preconditions {

    /**
     * Checks whether the object reference is null.
     * 
     * <p>
     * If the object is null, a <code>NullPointerException</code> is thrown.
     * </p>
     * 
     * @param obj
     *            The object reference.
     * @param message
     *            The message to include with the exception.
     */
    public static void checkNotNull(final Object obj, final String message) {
        // Only null fails; empty strings and other values pass.
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Checks the given arguments.
     * 
     * <p>
     * If the expression is false, an <code>IllegalArgumentException</code> is
     * thrown.
     * </p>
     * 
     * @param expression
     *            The expression to evaluate.
     * @param message
     *            The message to include with the exception.
     */
    public static void checkArgument(final boolean expression, final String message) {
        // A null message is allowed and simply leaves the exception message null.
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
