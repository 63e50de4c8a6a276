/*
 * Runs the cast-bar flow: starting it first runs FirstTimeFlow as a child, and routing happens
 * only when that child finishes. Routing ends the node in PhoneConnectedState when a screen device
 * exists and a video is current. Otherwise it ends in AutoSelectStep, after possibly asking for
 * single-device auto-selection when the flow context status is CAST_ICON. Any other child
 * finishing just finishes this flow.
 */
package tv.belsario.ui.cast.bar;

import java.util.ArrayList;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.ChildFlowHost;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.routing.PhoneConnectedState;

public class CastBarFlow extends ChildFlowHost {

    public CastBarFlow(CardRequest r) {
        super(r);
    }

    @Override
    public boolean startNode(CardRequest r) {
        // If the base refuses to start, no child is launched and false is passed up.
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
        // Both must be present; a connected screen with no current video still goes on to
        // auto-selection.
        if ((null != currentDevice) && (null != CurrentVideoModel.getInstance().getCurrentVideo())) {
            finishNode(new PhoneConnectedState(this));
            return;
        }

        // ----------- CHECK FOR AUTO-SELECT DEVICES -------------------

        if (LayoutManager.getRenderer().getFlowContext(this).getStatus() == CastCard.Kind.CAST_ICON) {
            ArrayList<DeviceInstance> deviceList = DeviceCache.getInstance().getSortedDevices();
            if (deviceList.size() == 1) {
                DeviceInstance device = deviceList.get(0);

                // Example: with the config flag on, one cached device whose session is not
                // connected gets the SingleDeviceInstance policy. An already connected or
                // session-less device leaves the policy unchanged.
                if (UiConfigManager.getInstance().isSingleDeviceAutoSelectEnabled() && (null != device.session) && !device.session.isConnected()) {
                    LayoutManager.getRenderer().getFlowContext(this).resolveAutoSelectedDevice().setPolicy(AutoSelector.SelectionPolicy.SingleDeviceInstance, false);
                }
            }
        }

        finishNode(new AutoSelectStep(this));
    }
}
