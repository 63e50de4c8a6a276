/*
 * Immutable pair of a success flag and an untyped result object, both set once in the constructor.
 * Callers cast getInfo() to the type they expect.
 */
package tv.belsario.utils;

/**
 * A check result: whether it succeeded, and what it found (for example the device to use).
 */
public class SuccessBlock {

    private final boolean successStatus;
    private final Object info;

    public SuccessBlock(boolean successStatus, Object info) {
        this.successStatus = successStatus;
        this.info = info;
    }

    public boolean isSuccessStatus() {
        return successStatus;
    }

    public Object getInfo() {
        return info;
    }
}
