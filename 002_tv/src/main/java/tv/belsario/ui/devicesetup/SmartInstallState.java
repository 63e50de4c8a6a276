/*
 * Drives the smart-install card: a SmartInstallChecker result chooses the device, the card is
 * shown, and an install request hands off to auto-selection. The checker's success is processed on
 * the UI thread. Only a SuccessBlock with success status, plus a device already selected in the
 * layout store, leads to show(). Every other result, and any failure, finishes the state.
 * deviceInfo holds the chosen device for getDevice() and for the AutoSelector's specific-device
 * policy.
 */
package tv.belsario.ui.devicesetup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.smarthelp.check.SmartHelpChecker;
import tv.belsario.ui.smarthelp.check.SmartInstallChecker;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallContract.DevicesCallback;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallPresenter;
import tv.belsario.ui.screens.ScreenType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

public class SmartInstallState extends BaseState implements SmartInstallPresenter {

    /**
     * Inside the anonymous Runnable, this refers to the Runnable, so the state is captured here
     * for forState.
     */
    private BaseState currentState;

    @VisibleForTesting
    public DeviceInstance deviceInfo;

    public SmartInstallState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (super.enter(request) == false) {
            return false;
        }
        currentState = this;

        new SmartHelpChecker().check(new SmartInstallChecker(),
                new ICommandCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object result) {

                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                // Results that are not a SuccessBlock, or that carry a failure
                                // status, finish the state.
                                if (result instanceof SuccessBlock) {
                                    SuccessBlock block = (SuccessBlock) result;

                                    if (block.isSuccessStatus()) {
                                        // getInfo() must hold a DeviceInstance for this cast to
                                        // succeed.
                                        deviceInfo = (DeviceInstance) block.getInfo();

                                        // The checker's device is used only when the store already
                                        // has a selected device.
                                        if (null != LayoutManager.getStore().getSelectedDevice()) {

                                            // set the specific device to look for
                                            AutoSelector selector = LayoutManager.getRenderer().forState(currentState).getAutoSelector();
                                            selector.setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false);
                                            selector.setSpecificDevice(deviceInfo);
                                            show();

                                        } else {
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        finish();
                    }
                }
        );
        return true;
    }

    @Override
    protected boolean show() {
        if (super.show() == false) {
            return false;
        }

        // Attaching fails with null when no view is available, and the state then aborts.
        view = LayoutManager.getStore().attachView(this);
        if (null == view) {
            abort();
            return false;
        }

        LayoutManager.getRenderer().forState(this).setScreen(ScreenType.SMART_INSTALL);
        return true;
    }

    @Override
    public void setDevicesCallback(DevicesCallback devicesCallback) {

    }

    @Override
    public DeviceInstance getDevice() {
        // Returns null if the check has not yet produced a device.
        return deviceInfo;
    }

    @Override
    public void setDevice(DeviceInstance deviceInstance) {

    }

    @Override
    public void onInstallRequested() {

        // Cleared before detaching, as in DeviceCacheState, so the card counts as no longer shown.
        viewShown = false;

        if (null != view) {
            LayoutManager.getStore().detachView(view);
        }

        // Relies on the AutoSelector having been set to deviceInfo in enter() before the card was
        // shown.
        transitionTo(new AutoSelectStep(this));
    }

    @Override
    public void onShown() {
        // Once the card reports it was shown, the state finishes.
        finish();
    }
}
