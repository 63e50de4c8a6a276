package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpContract;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Shows the first-time help card at most until it is dismissed once.
 */
public class FirstTimeHelpState extends BaseWorkflowState implements FirstTimeHelpContract.Actions {

    public FirstTimeHelpState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // Both the stored walkthrough flag and the UI config must allow it. Otherwise the state
        // finishes immediately so the parent workflow can continue.
        if (SessionStorage.getShowWalkThrough() && UiConfigSource.getInstance().isShowFirstTimeUserHelp()) {
            Logger.d(logTag, "First time user!");
            showCard();
        } else {
            onFinish();
        }
        return true;
    }

    @Override
    protected boolean showCard() {
        if(!super.showCard()) {
            return false;
        }
        card = LayoutsConfigHolder.getStack().showFirstTimeHelp(this);
        return true;
    }


    //----------------------------
    // Card Actions
    //----------------------------

    @Override
    public void onFirstTimeHelpDismissed() {

        Logger.d(logTag, "[]");
        // The flag is cleared before finishing so later entries skip the card. Ownership is
        // dropped and the card is hidden once the next card shows (dismissing the last card would
        // close the activity).
        SessionStorage.setShowWalkThrough(false);
        cardOwned = false;
        LayoutsConfigHolder.getStack().markForDismissal(card);
        onFinish();
    }

}
