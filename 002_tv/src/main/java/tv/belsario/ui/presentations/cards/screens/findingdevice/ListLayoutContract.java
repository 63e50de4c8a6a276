package tv.belsario.ui.presentations.cards.screens.findingdevice;

import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

/**
 * Contract used by the presentation and the layout(s)
 */
public interface ListLayoutContract {

    // Presentation -> Layout
    public interface ListLayout extends BasePresenter<ListLayoutListener> {
    }

    // Layout -> Presentation
    public interface ListLayoutListener extends CardListener {
        /**
         * Fired when the user presses the confirm button on the finding-device card.
         */
        void onConfirmClicked();
        /**
         * The overlay only ever passes true, as soon as its view is created.
         */
        void setSearching(boolean searching);
    }
}
