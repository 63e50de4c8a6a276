/*
 * Shows the cast-introduction device shelf, then hands the picked device to auto-selection.
 * enter() runs a smart-help check with CastIntroChecker and shows the card on the UI thread when
 * the check succeeds, or finishes when it fails. While the view is attached, a broadcast receiver
 * refreshes the shelf from DeviceCache. Picking a device detaches the view and configures the
 * renderer's AutoSelector to look for that device before moving to AutoSelectStep.
 */
package tv.belsario.ui.devicesetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.smarthelp.check.CastIntroChecker;
import tv.belsario.ui.smarthelp.check.SmartHelpChecker;
import tv.belsario.ui.presentations.views.cards.castintro.devices.DeviceSelectionHost;
import tv.belsario.ui.presentations.views.cards.castintro.devices.ShelfLayout;
import tv.belsario.ui.screens.ScreenType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceCacheState extends BaseState implements DeviceSelectionHost {

    public DeviceCacheState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }
        SmartHelpChecker smartHelpChecker = new SmartHelpChecker();
        // The Boolean result is passed to onResult, which posts show() to the UI thread without
        // reading the value.
        smartHelpChecker.check(new CastIntroChecker(), new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                onResult(data);
            }

            public void onResult(Boolean result) {
                // The checker callback may arrive off the UI thread, while show() attaches views.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                finish();
            }
        });

        return true;
    }

    @Override
    protected boolean show() {
        if (!super.show()) {
            return false;
        }

        // The attached view is stored in the inherited field that refreshDevices and
        // onDeviceSelected read later.
        view = LayoutManager.getStore().attachView(this);
        if (null == view) {
            // Without a view the card cannot be displayed, so the state aborts instead of
            // finishing.
            abort();
            return false;
        }

        LayoutManager.getRenderer().forState(this).setScreen(ScreenType.CAST_INTRODUCTION);

        MetricsReporter.logCastIntroductionCardShown();
        return true;
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // register for device cache changed events
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Logger.d(TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");

                // Each cache-changed broadcast re-reads the whole sorted device list instead of
                // applying a delta.
                refreshDevices();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * The attached view must be a ShelfLayout here for the cast to succeed.
     */
    private void refreshDevices() {
        if (null != view) {
            ((ShelfLayout)view).setDevices(DeviceCache.getInstance().getSortedDevices());
        }
    }

    @Override
    public void onDeviceSelected(DeviceInstance deviceInfo) {

        // Clearing viewShown before detaching marks the card as no longer on screen.
        viewShown = false;

        if (null != view) {
            LayoutManager.getStore().detachView(view);
        }

        // set the specific device to look for
        LayoutManager.getRenderer().forState(this).getAutoSelector().setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false);
        // The policy and the target device are both set before AutoSelectStep starts, so that step
        // searches for this one device.
        LayoutManager.getRenderer().forState(this).getAutoSelector().setSpecificDevice(deviceInfo);

        transitionTo(new AutoSelectStep(this));
    }
}
