/*
 * A workflow state that, when started, records the current device and then shows a guided app
 * install card with itself as the card's presenter. Dismissing the card disconnects the current
 * device before the base dismissal handling runs.
 */
package tv.belsario.ui.workflows.common.deviceSelection

import androidx.fragment.app.Fragment
import layouts.LayoutsConfigHolder
import tv.belsario.model.session.device.CurrentDeviceModelProvider
import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallContract
import tv.belsario.ui.workflows.states.types.BaseWorkflowState
import tv.belsario.ui.workflows.states.types.WorkflowStateManager
import tv.belsario.utils.Logger

class DeviceSelectionState2(parentStateManager: WorkflowStateManager) :
    BaseWorkflowState(parentStateManager), GuidedAppInstallContract.GuidedAppInstallPresenter {
    /**
     * Stays null until start succeeds, and getDevice hands it to the card.
     */
    private var selectedDevice: Device2? =
        null

    override fun showCard(): Boolean {
        if (!super.showCard()) return false
        // Builds the card shown for this state, with this state as its presenter
        card =
            LayoutsConfigHolder.getStack()
                .showGuidedAppInstall(this)

        return true
    }

    override fun start(): Boolean {
        if (!super.start()) return false

        // Set before showCard, so it is already filled in if the card calls getDevice.
        selectedDevice =
            CurrentDeviceModelProvider.getInstance()
                .getCurrentDevice()

        showCard()

        return true
    }

    override fun getDevice(): Device2? {
        return selectedDevice
    }

    override fun onConfirm() {
        // Confirming only logs and changes no state.
        Logger.d(logTag, "userDidTapOkButton")
    }

    override fun cardWasDismissed(f: Fragment?) {
        // The device is disconnected before the base class handles the dismissal.
        CurrentDeviceModelProvider.getInstance().disconnect()

        super.cardWasDismissed(f)
    }
}
