/*
 * Flow state for the manual install card: activation shows the card with a presenter from the
 * layout store, and closing the card fails the state.
 */
package tv.belsario.ui.install;

import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.phone.cards.manualinstall.callbacks.InstallCardCallback;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;

public class InstallCardStep extends BaseState implements InstallCardCallback {

    public InstallCardStep(CardRequest request) {
        super(request);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // The presenter is created only after the base class agrees to show the card.
        presenter = LayoutManager.getStore().createPresenter(this);
        return true;
    }

    @Override
    public boolean onActivate() {
        if (!super.onActivate()) {
            return false;
        }
        showCard();
        return true;
    }

    @Override
    public void onClose() {
        fail();
    }
}
