/*
 * Shows a manual app install card when started. A click on install ends the state through
 * onFailure instead of onFinish.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import layouts.LayoutsConfigHolder;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallContract;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class ManualAppInstallState extends BaseWorkflowState implements ManualAppInstallContract.ManualAppInstallListener {

    public ManualAppInstallState(WorkflowStateManager stateMgr) {
        super(stateMgr);
    }

    /*****************************************************
     * MANUAL APP INSTALL - FLOW / CONTROL
     ****************************************************/

    @Override
    protected boolean showCard() {
        // If the base class declines to show a card, no card is created and false is returned.
        if (!super.showCard()) {
            return false;
        }

        // The stack builds the card for this state, and the card is kept in the inherited card
        // field.
        card = LayoutsConfigHolder.getStack().createCard(this);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // The result of showCard is ignored, so start returns true whenever the base start
        // succeeded.
        showCard();

        return true;
    }

    /*****************************************************
     * MANUAL APP INSTALL - FLOW / CONTROL
     ****************************************************/

    @Override
    public void onInstallClicked() {
        onFailure();
    }
}
