/*
 * Pairs the switch-video card's click callbacks (cancel, confirm) with the interface the card
 * itself implements, through which hideActionBar can be called.
 */
package tv.belsario.ui.presentations.switchvideo;

import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

public interface SwitchVideoContract {

    interface SwitchVideoActions extends CardListener {
        void onCancel();

        void onConfirm();
    }

    interface SwitchVideoPresenter extends BasePresenter<SwitchVideoActions> {
        void hideActionBar();
    }
}
