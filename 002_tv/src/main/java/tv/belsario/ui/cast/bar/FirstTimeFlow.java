/*
 * Shows the walkthrough card until the user first dismisses it. Start creates the card only when
 * both the stored preference and the UI config allow it, and otherwise finishes at once. Dismissal
 * stores false in the preference so later starts finish immediately, then hands the card to the
 * store for dismissal and finishes.
 */
package tv.belsario.ui.cast.bar;

import tv.belsario.keystore.PreferenceStore;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.presentations.cards.screens.walkthrough.WalkthroughCard;
import tv.belsario.utils.Logger;

public class FirstTimeFlow extends BaseState implements WalkthroughCard.Callback {

    public FirstTimeFlow(CardRequest r) {
        super(r);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        if (PreferenceStore.getShowWalkThrough() && UiConfigManager.getInstance().isWalkthroughEnabled()) {
            Logger.d(className, "First time user!");
            showCard();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) return false;

        card = LayoutManager.getStore().createCard(this);
        return true;
    }

    @Override
    public void onWalkthroughDismissed() {
        Logger.d(className, "[]");
        PreferenceStore.setShowWalkThrough(false);

        ownsCard = false;
        LayoutManager.getStore().markForDismissal(card);

        finish();
    }
}
