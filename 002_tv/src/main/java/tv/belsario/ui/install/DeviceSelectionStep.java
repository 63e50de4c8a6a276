/*
 * Flow step for choosing a device. While the step is entered it tells the discovery manager that
 * the UI is shown, and on exit or failure it reports the UI hidden. Its receivers refresh the
 * presenter's device list and connectivity display, and they complete the step once the current
 * device starts launching or connecting a screen. shouldIgnoreSelection rejects picks that are
 * already chosen or that cannot be powered on.
 */
package tv.belsario.ui.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.connection.current.DeviceModel;
import tv.belsario.device.control.power.wakeup.DeviceProfile;
import tv.belsario.device.cache.DiscoveryManager2;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.phone.cards.devicepicker.selection.DeviceSelectionListener;
import tv.belsario.ui.presentations.phone.cards.devicepicker.selection.DeviceSelectionView;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.workflow.base.states.BaseStep;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Logger;

public class DeviceSelectionStep extends BaseStep
        implements DeviceSelectionListener {

    public DeviceSelectionStep(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        // Signals discovery before the base entry logic runs; exit and fail send the matching
        // hidden signal so the two stay paired.
        DiscoveryManager2.getInstance().onBelsarioUIShown();
        return super.enter(request);
    }

    @Override
    public boolean exit(CardRequest request) {
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        return super.exit(request);
    }

    @Override
    public boolean fail() {
        // Failure also leaves the screen, so the hidden signal is sent here too.
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        return super.fail();
    }

    @Override
    protected void registerReceivers() {
        // Keeps the base class's receivers and adds three of this step's own.
        super.registerReceivers();
        // Cache changes redraw the device list.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag,"DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                refreshDeviceList();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // State changes of the selected device may complete the step; see onDeviceStateChanged.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag,"SELECTED_DEVICE_STATE_CHANGED_EVENT received");
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // System connectivity changes update the presenter's network display.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag,"CONNECTIVITY_ACTION received");
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // --------------------------------------------
    // State callbacks from broadcast receivers
    // --------------------------------------------

    private void onConnectivityChanged() {
        // The presenter may be absent, so each callback checks it before casting it to
        // DeviceSelectionView.
        if (null != presenter) {
            ((DeviceSelectionView) presenter).refreshConnectivity();
        }
    }

    private void refreshDeviceList() {
        if (null != presenter) {
            ((DeviceSelectionView)presenter).showDeviceList();
        }
    }

    // --------------------------------------------
    // Interface callbacks
    // --------------------------------------------

    @Override
    public void onDeviceSelected(DeviceInstance deviceInstance) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Reads the play options from the card details the renderer holds for this step.
     */
    @Override
    public SmartPlayOptions getSmartPlayOptions() {
        CardDetails details = LayoutManager.getRenderer().detailsFor(this);
        return details.getPlayOptions();
    }

    // --------------------------------------------
    // Shared
    // --------------------------------------------

    protected void onDeviceStateChanged() {
        // Only the three screen launch or connection states end the step; any other state leaves
        // it waiting.
        DeviceModel.ConnectionState state = CurrentDeviceModelFactory.getCurrent().getConnectionState();
        switch (state) {
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_CONNECTED:
                Logger.d(logTag, "onFinish() - Device state changed to: " + state);
                finishInvoked = false;
                complete();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when a pick should be dropped, checking in order: already pre-selected, already
     * selected, then disconnected and unable to be powered on. Only the last case tells the user.
     */
    protected boolean shouldIgnoreSelection(DeviceInstance deviceInstance) {
        DeviceProfile powerOnController = new DeviceProfile(BelsarioContext.getInstance().getContext());
        DeviceInstance pre = CurrentDeviceModelFactory.getCurrent().getPreSelectedDevice();
        DeviceInstance selection = CurrentDeviceModelFactory.getCurrent().getSelectedDevice();
        // The null checks cover the case where nothing is pre-selected or selected; deviceInstance
        // itself must be non-null for equals to be called.
        if(null != pre && deviceInstance.equals(pre)) {
            Logger.d(logTag, "Ignoring newly selected device - already pre-selected");
            return true;
        }

        if(null != selection && deviceInstance.equals(selection)) {
            Logger.d(logTag, "Ignoring newly selected device - already selected");
            return true;
        }

        // Power-on capability is asked only for disconnected devices, because the &&
        // short-circuits.
        if (deviceInstance.isDisconnected() && !powerOnController.canPowerOn(deviceInstance)) {
            Logger.d(logTag,"Ignoring newly selected device - cannot be powered on");
            if (null != presenter) {
                // For a device type whose display name is "TV", the message reads "Power on your
                // TV to play videos".
                presenter.showMessage(String.format("Power on your %1$s to play videos", deviceInstance.getDeviceType().getDisplayName()));
            }
            return true;
        }

        // A connected device, or a disconnected one that can be powered on, is accepted.
        return false;
    }
}
