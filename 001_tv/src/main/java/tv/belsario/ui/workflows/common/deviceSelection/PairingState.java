package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import layouts.LayoutsConfigHolder;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;

/**
 * Workflow state that pairs the selected TV device, with the user entering a PIN if needed.
 */
public class PairingState extends BaseWorkflowState implements PairingContract.PairingListener {

    /**
     * Check the pairing again later. Keep a reference to the runnable so it
     * can be cancelled.
     */
    private Runnable pendingCheck;

    /**
     * Pending-check runnables are cancelled in doStop, together with the base class
     * checks.
     */
    public PairingState(WorkflowStateManager stateMgr) {
        super(stateMgr);
    }

    /*****************************************************
     * CURRENT DEVICE CONTROLLER >>
     ****************************************************/

    private void onSelectedDeviceDisconnected() {
        // Has device disconnected?
        if (CurrentDeviceModelProvider.getInstance().getState().equals(CurrentDeviceModel.ConnectionState.DISCONNECTED)) {
            // Only DISCONNECTED fails pairing; other state changes are ignored.
            onFailure();
        }
    }

    /**
     * << CURRENT DEVICE CONTROLLER
     ****************************************************/

    /*****************************************************
     * START - FLOW CONTROL
     ****************************************************/

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // The card type is set to PAIRING after the card has been created.
        card = LayoutsConfigHolder.getStack().createCard(this);
        LayoutsConfigHolder.getStackConfig().getStateFor(this)
                .addStackEntry(CardType.PAIRING);

        return true;
    }

    @Override
    public boolean start(WorkflowStateManager flowContext) {
        if (!super.start(flowContext)) {
            return false;
        }

        /*
         * If the device controller of the currently selected device does not
         * require pairing, we can skip directly to the end of this flow.
         */
        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // A missing device or controller also takes this branch, but then checkPairing returns
        // without a callback, so the state stays open.
        if (device == null || device.deviceController == null || device.deviceController.isPairingRequired()) {
            /*
             * Else, check for pairing now.
             */
            checkPairing(false);
        } else {
            // SCREEN_PAIRING_STARTED is set before onFinish so the next state sees a pairing phase
            // even though no pairing was needed.
            CurrentDeviceModelProvider.getInstance().setConnectionState(CurrentDeviceModel.ConnectionState.SCREEN_PAIRING_STARTED);
            onFinish();
        }

        return true;
    }

    @Override
    protected boolean doStop() {
        // Cancel any still pending pairing requests here
        if (pendingCheck != null) {
            // The field is cleared after cancelling, so a second call does nothing.
            AsyncManager.cancelUIRunnable(pendingCheck);
            pendingCheck = null;
        }

        // Allow base class to do work as well
        return super.doStop();
    }

    /*****************************************************
     * START - FLOW CONTROL
     ****************************************************/

    /*****************************************************
     * RECEIVER HANDLING >>
     ****************************************************/

    @Override
    protected void addListeners() {
        // The base receivers are not registered here, because super.addListeners is not
        // called.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    /**
     * << RECEIVER HANDLING
     ****************************************************/


    /*****************************************************
     * PAIRING LOGIC >>
     ****************************************************/

    /**
     * Call to selected device controller to start a pairing process with a TV device.
     */
    private void checkPairing(final boolean isObstructionShowing) {
        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (device == null || device.deviceController == null) {
            return;
        }

        // Passing false means no pairing card is shown yet. If pairing is needed, the callback
        // creates the card instead of updating it.
        device.deviceController.checkPairing(new PairingCheckCallback(this, isObstructionShowing));
    }

    /**
     * Schedule another check to see if pairing is now finished for the currently active TV casting
     * device.
     *
     * @param delay Time before checking if pairing is complete
     */
    final void schedulePairingCheck(long delay) {
        // Each call replaces pendingCheck, so only the latest scheduled check can still be
        // cancelled.
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                // The delayed recheck assumes the pairing card is already showing.
                checkPairing(true);
            }
        };

        // The delay is in the units AsyncManager uses; PinConfirmCallback passes 500.
        AsyncManager.runOnUIDelayed(pendingCheck, delay);

    }

    /**
     * << PAIRING LOGIC
     ****************************************************/

    /*****************************************************
     * PAIRING UI HANDLING >>
     ****************************************************/

    @Override
    public void onRefresh() {
        // Check the pairing again on the UI thread
        AsyncManager.runOnUI(new Runnable() {
            public void run() {
                // The recheck passes true, so the existing card is updated instead of a new one
                // being started.
                checkPairing(true);
            }
        });
    }

    @Override
    public void onCodeEntered(final String pin) {

        final Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // With no device or controller, nothing is sent and the card keeps its current message.
        if (device == null || device.deviceController == null) {
            return;
        }

        // Update the message on the UI
        if (card != null) {
            ((PairingContract.PairingView)card).showMessage("Checking...");
        }

        /*
         * Send the PIN to the device controller. The callback finishes the state if
         * the PIN was accepted, checks again if it was not, and fails on error.
         */
        device.deviceController.confirmPairing(pin, new PinConfirmCallback(this, pin));
    }

    /**
     * << PAIRING UI HANDLING
     ****************************************************/

}
