package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Pairs the switch-video view with the actions its controller handles.
 */
public interface SwitchVideoContract {

    /**
     * Primary view asking whether to switch from the current video to the requested one
     */
    interface SwitchVideoView extends CardCallbacks<SwitchVideoActions> {
        /**
         * Asks the view to reload titles and posters from the current video model.
         */
        void refresh();
    }

    /**
     * Callbacks for responding to input events within the switch video view
     */
    interface SwitchVideoActions extends CardDismissListener {
        void confirm();

        void cancel();
    }
}
