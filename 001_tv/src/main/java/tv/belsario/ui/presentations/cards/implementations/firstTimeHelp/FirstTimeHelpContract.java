/*
 * Links the first-run help card to its controller, which is told through Actions when the user
 * finishes the help.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

public interface FirstTimeHelpContract {

    interface Actions extends CardDismissListener {
        void onFirstTimeHelpDismissed();
    }

    interface Card extends CardCallbacks<Actions> {
    }
}
