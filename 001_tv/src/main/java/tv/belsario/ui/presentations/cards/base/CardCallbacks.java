package tv.belsario.ui.presentations.cards.base;

/**
 * An interface which defines the callbacks a card can implement.
 */

public interface CardCallbacks<T> {
    /**
     * Returns the result of an operation.
     */
    void onCardResult(T result);

    /**
     * Reports an error message for an operation.
     */
    void onCardError(String errorMessage);

}
