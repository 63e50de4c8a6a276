package tv.belsario.ui.flow.base;

import androidx.fragment.app.Fragment;

import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;
import tv.belsario.utils.Logger;

/**
 * A Card Flow tracks a card, a BasePresenter, that may be presented to the user, and reacts when
 * the user dismisses it.
 */
public abstract class CardFlow extends ReceiverFlow implements CardListener {
    /** Potential state of presented flow. */
    enum CardState {
        SHOWING,
        HIDDEN,
        DISMISSED;
        @Override
        public String toString() {
            // Padded or clipped to 16 characters, like FlowState.Status.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    /** The card presented to the user. */
    protected BasePresenter card;
    /** If this flow owns the card it is presenting. Only an owned card is removed on hide. */
    protected boolean ownsCard;
    /** The current state of the presentation. */
    protected CardState cardState;

    /**
     * Set the presentation state.
     * @param state New state.
     */
    protected void setCardState(CardState state) {
        cardState = state;
        Logger.d(logTag, String.format("%s %s", cardState, describe()));
    }

    /**
     * Mark the card as showing if no card is set yet.
     * @return True if no card was set, false otherwise
     */
    protected boolean showCard() {
        // ownsCard is set to true even when a card already exists and false is returned. Only the
        // card state changes here, not the card itself.
        ownsCard = true;
        if ( null == card ) {
            setCardState(CardState.SHOWING);
            return true;
        }

        return false;
    }

    /**
     * Hide the current card, removing it if this flow owns it.
     * @return True if a card was hidden, false otherwise
     */
    protected boolean hideCard() {
        // With no card, nothing changes and false is returned.
        if ( null != card ) {
            setCardState(CardState.HIDDEN);
            if (ownsCard) {
                LayoutManager.getStore().removeCard(card);
            }
            card = null;
            // Resets ownership for the next card.
            ownsCard = true;
            return true;
        }

        return false;
    }

    @Override
    protected boolean onStop() {
        // Runs after the state change, so broadcast listeners are already released.
        if ( super.onStop() ) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFinish() {
        if ( super.onFinish() ) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFail() {
        if ( super.onFail() ) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    public void cardWasDismissed(Fragment f) {
        Logger.d(className, "cardWasDismissed(): User pressed the back button");

        // Check whether card was already hidden by a previous callback
        if (null == card || cardState != CardState.SHOWING) {
            Logger.d(className, "Got onDismissed when not showing -- perhaps my own hide command");
            return;
        }

        // Dismissals of a different fragment are ignored; the match is by identity.
        if (null != card && card != f) {
            Logger.d(className, "Got onDismissed when not showing -- perhaps my own hide command");
            return;
        }

        // The dismissed card is dropped without removeCard. The card is then already null when
        // onFail calls hideCard, so nothing is removed twice.
        if ( null != card && isActive() ) {
            Logger.d(className, "Dismissing card...");
            setCardState(CardState.DISMISSED);
            // Explicitly null it, since the card was dismissed
            card = null;
        }
        // Reached even when the flow is not active. fail() changes nothing then.
        failOnDismiss();
    }

    /**
     * Set flow to failed when user dismisses top card view.
     */
    protected void failOnDismiss() {
        // Subclasses can override this to react to a dismiss in another way.
        fail();
    }
}
