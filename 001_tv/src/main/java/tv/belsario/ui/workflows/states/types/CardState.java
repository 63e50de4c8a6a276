/*
 * Adds a card, a piece of UI the state may show, to the receiver-based lifecycle, tracking the
 * card field and its visibility together. showCard marks the state as owner, and hideCard
 * dismisses an owned card through the layout stack and clears it. Each successful stop, finish or
 * failure calls hideCard. When the user dismisses this state's own showing card, the state marks
 * it dismissed and fails through failOnCardDismiss.
 */
package tv.belsario.ui.workflows.states.types;

import androidx.fragment.app.Fragment;

import layouts.LayoutsConfigHolder;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;
import tv.belsario.utils.Logger;

public abstract class CardState extends ReceiverState implements CardDismissListener {

    enum CardVisibility {
        SHOWING,
        HIDDEN,
        DISMISSED;

        @Override
        public String toString() {
            // Right-aligns the name in 16 characters for log columns, e.g. SHOWING becomes nine
            // spaces then SHOWING.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    protected CardVisibility cardState;
    public CardCallbacks card;
    /**
     * Only an owned card is dismissed through the layout stack by hideCard.
     */
    protected boolean cardOwned;
    /**
     * Set while the state works on the user's choice (a selection, a PIN); cleared before the
     * state finishes.
     */
    public boolean busy;

    protected void setCardState(CardVisibility cardState) {
        this.cardState = cardState;

        Logger.d(BASE_LOG_TAG, String.format("%s %s", cardState, getStateNameString()));
    }

    /**
     * Sets ownership even when a card is already present, but records SHOWING and returns true
     * only while card is still null.
     */
    protected boolean showCard() {
        cardOwned = true;

        if (this.card == null) {
            setCardState(CardVisibility.SHOWING);
            return true;
        } else {
            return false;
        }
    }

    protected boolean hideCard() {
        if (card != null) {
            setCardState(CardVisibility.HIDDEN);

            if (cardOwned) {
                LayoutsConfigHolder.getStack().dismissCard(card);
            }

            // With card cleared, a later dismiss callback for the same fragment no longer matches
            // and is only logged.
            card = null;
            cardOwned = false;

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean doStop() {
        if (super.doStop()) {
            hideCard();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean doFinish() {
        if (super.doFinish()) {
            hideCard();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean doFailure() {
        if (super.doFailure()) {
            hideCard();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void cardWasDismissed(Fragment card) {
        Logger.d(logTag, "cardWasDismissed(): User pressed the back button");

        if (this.card != null &&
                cardState == CardVisibility.SHOWING) {
            if (this.card == null ||
                    this.card == card) {
                // Only a started or resumed state records the dismissal and drops the card, so the
                // hideCard run by the following failure has nothing to dismiss again.
                if (this.card != null &&
                    isStateStartedOrResumed()) {
                    Logger.d(logTag, "Dismissing card...");
                    setCardState(CardVisibility.DISMISSED);
                    this.card = null;
                }

                failOnCardDismiss();
            } else {
                Logger.d(logTag, "Got onDismissed when not showing -- perhaps my own hide command");
            }
        } else {
            Logger.d(logTag, "Got onDismissed when not showing -- perhaps my own hide command");
        }
    }

    /**
     * Hook for subclasses; the default fails the state, which for a WorkflowStateManager resumes
     * its parent.
     */
    protected void failOnCardDismiss() {
        onFailure();
    }
}
