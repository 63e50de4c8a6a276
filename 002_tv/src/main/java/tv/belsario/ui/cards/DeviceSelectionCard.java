/*
 * Shows the device list when a choice is needed and walks a chosen device through the connect
 * sub-steps. showFor checks, in order, an already connected device, a selected one, an
 * auto-selected one and an empty device cache, then shows the card, finishes, or selects a device
 * directly. selectDevice records the device and enters DeviceConnectingStep. onTransition then
 * chains DeviceConnectingStep to onConnectivityChanged, DeviceConnectStep to AppInstallStep, and
 * AppInstallStep to finish. The local device short-cuts that chain and finishes as soon as it is
 * the connected device.
 */
package tv.belsario.ui.cards;

import tv.belsario.metrics.MetricsReporter;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdk.state.device.CurrentDeviceModelFactory;
import tv.belsario.sdk.state.device.DeviceModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.steps.connecting.DeviceConnectingStep;
import tv.belsario.ui.install.AppInstallStep;
import tv.belsario.ui.flow.steps.device.DeviceConnectStep;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.utils.Logger;

/**
 * Card that shows the list of devices and supports device selection.
 */
public class DeviceSelectionCard
        extends DeviceSelectionStep
{
    public DeviceSelectionCard(CardRequest request) {
        super(request);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard())
            return false;

        presenter = LayoutManager.getStore().createPresenter(this);
        return true;

    }

    @Override
    public boolean showFor(CardRequest request) {

        if (!super.showFor(request))
            return false;

        final DeviceInstance connectedDevice = CurrentDeviceModelFactory.getModel().getConnectedDevice();
        final DeviceInstance selectedDevice = CurrentDeviceModelFactory.getModel().getSelectedDevice();
        // device picked on the user's behalf, if any
        final DeviceInstance autoSelectedDevice = LayoutManager.getRenderer().getCardDetails(this).getAutoSelector().getAutoSelectedDevice();

        // A connected device takes precedence over the selected and auto-selected ones; the
        // auto-selected device is null when the auto-selector picked nothing.
        if (null != connectedDevice) {
            // A connected non-local device gets the card shown so its connect steps have a
            // presenter; for the local device onConnectivityChanged finishes without showing
            // anything.
            if (!DeviceInstance.getLocalDevice().equals(connectedDevice)) {
                showCard();
            }
            onConnectivityChanged();
        } else if (null != selectedDevice) {
            // A selected device in any state other than PHONE_CONNECTED needs no selection here,
            // so the card finishes; in PHONE_CONNECTED an auto-selected device, if there is one,
            // is used instead of showing the list.
            if (CurrentDeviceModelFactory.getModel().getConnectionState() != DeviceModel.ConnectionState.PHONE_CONNECTED) {
                finish();
            } else if (null == autoSelectedDevice) {
                Logger.i(TAG, "Showing DeviceSelection card when no autoSelectedDevice and selectedDeviceState is PHONE_CONNECTED");
                showCard();
            } else {
                selectDevice(autoSelectedDevice);
            }
        } else if (null != autoSelectedDevice) {
            selectDevice(autoSelectedDevice);
        } else if (DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            // no devices: show the card only for the cast icon flow, else continue on the local device
            Logger.v(TAG, "Allowed device count is zero");
            boolean castIconFlow = UiConfigManager.getInstance().isNoDevicesCardEnabled();
            CardDetails cardDetails = LayoutManager.getRenderer().getCardDetails(this);
            // Example: with zero devices, the no-devices card enabled and the card kind CAST_ICON,
            // the card is shown; any other combination continues on the local device.
            if (castIconFlow && (cardDetails.getKind() == CastCard.Kind.CAST_ICON)) {
                Logger.i(TAG, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
                showCard();
            } else {
                selectDevice(DeviceInstance.getLocalDevice());
            }
        } else {
            Logger.w(TAG, "Showing DeviceSelection card");
            showCard();
        }

        return true;
    }



    @Override
    protected boolean onTransition(CardRequest request) {

        if (!super.onTransition(request))
            return false;

        // currentState is the sub-step that just ended; a sub-step not listed here leaves the card
        // as it is and still returns true.
        if (currentState instanceof DeviceConnectingStep) {
            onConnectivityChanged();
        } else if (currentState instanceof DeviceConnectStep) {
            transitionTo(AppInstallStep.class);
        } else if (currentState instanceof AppInstallStep) {
            finishPending = false;
            finish();
        }

        return true;
    }

    @Override
    protected void onCardClosed() {
        CurrentDeviceModelFactory.getModel().deselectDevice();
        // The choice is cleared on every close; finishing here only when no presenter exists
        // covers a close that happens before the card was ever shown.
        if (null == presenter) {
            finish();
        }
    }

    @Override
    public void selectDevice(DeviceInstance device) {
        CurrentDeviceModelFactory.getModel().setConnectedDevice(device);
        transitionTo(DeviceConnectingStep.class);
    }

    @Override
    protected void onReset() {
        // The running sub-step is exited and dropped before cancelling, so a later onTransition
        // sees no current state.
        if (null != currentState) {
            // exit the device connect scenario
            currentState.exit();
            currentState = null;
        }
        onCancelCard();
    }


    private void onConnectivityChanged() {

        final DeviceInstance connectedDevice = CurrentDeviceModelFactory.getModel().getConnectedDevice();
        if (null == connectedDevice)
            return;

        // The connected device becomes the selected one before branching, so later cards that read
        // getSelectedDevice see this choice.
        CurrentDeviceModelFactory.getModel().setSelectedDevice(connectedDevice);

        if (connectedDevice.equals(DeviceInstance.getLocalDevice())) {
            finishPending = false;
            finish();
        } else {
            // send device selection event to metrics
            MetricsReporter.logDeviceSelected();
            // Non-local devices go on to DeviceConnectStep and from there to AppInstallStep
            // through onTransition.
            transitionTo(DeviceConnectStep.class);
        }
    }
}
