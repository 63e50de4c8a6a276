/*
 * Runs the device-selection flow in the same order as the cast-bar flow: FirstTimeFlow first, then
 * PhoneConnectedState when a screen device has a current video, else AutoSelectStep. Unlike the
 * cast bar, it checks no flow status. With exactly one cached device it always requests the
 * SpecificDeviceInstance policy.
 */
package tv.belsario.ui.cast.device;

import java.util.ArrayList;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.ChildFlowHost;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.cast.bar.FirstTimeFlow;
import tv.belsario.ui.routing.PhoneConnectedState;

public class DeviceSelectFlow extends ChildFlowHost {

    public DeviceSelectFlow(CardRequest r) {
        super(r);
    }

    @Override
    public boolean startNode(CardRequest r) {

        if (!super.startNode(r)) return false;

        startChild(FirstTimeFlow.class);
        return true;
    }

    @Override
    protected boolean handleChildFinished(CardRequest r) {
        if (!super.handleChildFinished(r)) return false;

        if (child instanceof FirstTimeFlow) {
            routeDevices();
        } else {
            finish();
        }
        return true;
    }

    private void routeDevices() {

        // ----------- CHECK IF VIDEO IS PLAYING -------------------
        DeviceInstance currentDevice = null;
        currentDevice = CurrentDeviceModelFactory.getModel().getScreenDevice();
        if ((null != currentDevice) && (null != CurrentVideoModel.getInstance().getCurrentVideo())) {
            finishNode(new PhoneConnectedState(this));
            return;
        }

        // ----------- CHECK FOR AUTO-SELECT DEVICES -------------------

        ArrayList<DeviceInstance> deviceList = DeviceCache.getInstance().getSortedDevices();

        // Handle auto-selection
        if (deviceList.size() == 1) {
            // Zero or several cached devices skip this block and leave the auto-select settings as
            // they were.
            LayoutManager.getRenderer().getFlowContext(this).resolveAutoSelectedDevice().setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false);

            // currentDevice is non-null here only when a screen device exists but no video is
            // current. In that case the policy is set but no specific device is named.
            if (currentDevice == null) {
                LayoutManager.getRenderer().getFlowContext(this).resolveAutoSelectedDevice().setSpecificDevice(deviceList.get(0));
            }
        }

        finishNode(new AutoSelectStep(this));
    }
}
