package tv.belsario.ui.presentations.cards.base;

import androidx.fragment.app.Fragment;

/**
 * An interface which defines the callbacks a card listens to.
 */

public interface CardDismissListener {
    /**
     * Called from the card's onDestroy with the card being destroyed.
     */
    void cardWasDismissed(Fragment intentFragment);
}
