package tv.belsario.ui.presentations.cards.base;

/**
 * An interface which defines the callbacks a card can implement.
 */

public interface CardCallbacks<T> {
    /**
     * Hands the card the controller it reports to.
     */
    void setController(T controller);

    /**
     * Reports an error message for an operation.
     */
    void onCardError(String errorMessage);

}
