/*
 * Drives pairing with the current device's session and ends the state by finish or fail. startNode
 * finishes at once when the session reports that no pairing is required; otherwise checkPairing
 * queries the status and then finishes, shows the PairingCard, or fails. The card then calls
 * confirmPin: an accepted PIN dismisses the card and finishes, while a rejected PIN schedules a
 * recheck, and recheckPairing triggers the same recheck on demand. A selected-device broadcast
 * fails the flow once the model reports DISCONNECTED, and dismissal cancels any pending recheck.
 */
package tv.belsario.ui.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.presentations.cards.screens.pairing.PairingCard;
import tv.belsario.ui.screen.ScreenType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingFlow extends BaseState implements PairingCard.Callback {

    /**
     * Latest delayed recheck from scheduleRecheck, kept so failOnDismiss can cancel it. It is null
     * when none has been scheduled or after cancellation.
     */
    private Runnable retryTask;

    public PairingFlow(CardRequest r) {
        super(r);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) return false;

        card = LayoutManager.getStore().createCard(this);
        // Tags the flow context as showing the pairing screen whenever the card is created.
        LayoutManager.getRenderer().getFlowContext(this).setScreenType(ScreenType.PAIRING);
        return true;
    }

    @Override
    public boolean startNode(final CardRequest r) {
        if (!super.startNode(r)) return false;

        DeviceInstance currentDevice = CurrentDeviceModelFactory.getModel().getCurrentDevice();
        // A missing device or session also falls through to checkPairing rather than finishing.
        if (null != currentDevice && null != currentDevice.session && !currentDevice.session.isPairingRequired()) {

            // Marks the device model state before finishing, even though no PIN step is needed.
            CurrentDeviceModelFactory.getModel().setState(DeviceModel.ConnectionState.SCREEN_PAIRING_STARTED);
            finish();
        } else {
            // false tells checkPairing that no card exists yet.
            checkPairing(false);
        }

        return true;
    }

    @Override
    protected void failOnDismiss() {
        // A queued recheck is removed before the base dismissal handling runs.
        if (retryTask != null) {
            AsyncManager.cancelUIRunnable(retryTask);
            retryTask = null;
        }

        super.failOnDismiss();
    }


    @Override
    protected void addListeners() {
        addReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopOnDismiss();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    private void stopOnDismiss() {
        // Only DISCONNECTED fails the flow; every other state reported by the broadcast is
        // ignored.
        if (CurrentDeviceModelFactory.getModel().getState().equals(DeviceModel.ConnectionState.DISCONNECTED)) {
            // Connection to the device was lost, so pairing can never finish
            fail();
        }
    }

    /**
     * fromRetry is false for the first check from startNode, when no card is shown. It is true for
     * rechecks after a rejected PIN or from recheckPairing, when the card is expected to exist.
     */
    private void checkPairing(final boolean fromRetry) {
        DeviceInstance currentDevice = CurrentDeviceModelFactory.getModel().getCurrentDevice();
        if (null != currentDevice && null != currentDevice.session) {

            currentDevice.session.checkPairingStatus(new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean paired) {
                    handleResult(paired);
                }

                @Override
                public void onFailure(final BelsarioError error) {
                    if (null != error) {
                        // Only this error code shows a toast, which is posted to the UI thread and
                        // skipped when no activity is current. The flow still fails below, like
                        // any other failure.
                        if ("COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(error.getError())) {
                            Logger.w(className, "Start pairing failed because pairing is already in progress");
                            final Activity activity = LayoutManager.getStore().getCurrentActivity();
                            if (null != activity) {
                                String message = "Pairing is already in progress. Try again later.";
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.v(className, "Showing pairing already in progress toast");
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    // Every failure ends the flow, with or without an error object; only the
                    // thread differs between first checks and retries.
                    if (!fromRetry) {
                        Logger.d(className, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + (null != error ? error.getMessage() : null));

                        // No card has been shown yet
                        fail();
                    } else {

                        Logger.d(className, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + (null != error ? error.getMessage() : null));
                        // The card is already shown; fail on the UI thread
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                fail();
                            }
                        });
                    }
                }

                // There are four outcomes. Paired on a retry notifies the card and finishes on the
                // UI thread, and paired on the first check finishes directly. Unpaired on the
                // first check shows the card on the UI thread, and unpaired on a retry only asks
                // the existing card to show that pairing is still required.
                public void handleResult(Boolean paired) {
                    if (paired) {
                        if (fromRetry) {
                            AsyncManager.runOnUI(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (null != card) {
                                                                 ((PairingCard.SettingsLayout) card).onPairingSucceeded();
                                                             }
                                                             finish();
                                                         }
                                                     }
                            );
                        } else {
                            Logger.d(className, "Device is already paired");
                            finish();
                        }

                    } else {
                        if (!fromRetry) {
                            Logger.d(className, "Device requires pairing: starting new Pairing Fragment");
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    showCard();
                                }
                            });
                        } else {
                            Logger.d(className, "Device requires pairing: updating existing Pairing Fragment");
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != card) {
                                        ((PairingCard.SettingsLayout) card).updatePairingRequired();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces retryTask with a runnable that rechecks in retry mode after delay milliseconds, on
     * the UI thread.
     */
    private void scheduleRecheck(long delay) {
        retryTask = new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        };
        AsyncManager.runOnUIDelayed(retryTask, delay);
    }

    // PairingCard.Callback
    @Override
    public void confirmPin(final String pin) {
        // Without a device session, no request is sent and the card's status text is left
        // unchanged.
        DeviceInstance currentDevice = CurrentDeviceModelFactory.getModel().getCurrentDevice();
        if (null != currentDevice && null != currentDevice.session) {
            if (null != card) {
                ((PairingCard.SettingsLayout) card).setStatusText("Checking...");
            }

            // The PIN result goes to handleResult, and any failure fails the flow on the UI
            // thread.
            currentDevice.session.confirmPairing(pin, new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean paired) {
                    handleResult(paired);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(className, "Confirm pairing failed with error=" + error.getMessage());
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            fail();
                        }
                    });
                }

                public void handleResult(Boolean paired) {
                    if (paired) {
                        // On acceptance, ownership of the card is dropped and the card is marked
                        // for dismissal before it is told of success. The state then finishes, all
                        // on the UI thread.
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(className, "Finished (success) - pin=" + pin + " was accepted.");
                                ownsCard = false;
                                if (null != card) {
                                    Logger.v(className, "Mark card for dismissal");
                                    LayoutManager.getStore().markForDismissal(card);
                                }
                                if (null != card) {
                                    ((PairingCard.SettingsLayout) card).onPairingSucceeded();
                                }
                                finish();
                            }
                        });
                    } else {
                        Logger.d(className, "Entered incorrect PIN, try again");
                        // Example: after a wrong PIN the flow waits 500 ms and then runs
                        // checkPairing(true). If the session still reports unpaired, that call
                        // runs updatePairingRequired on the existing card.
                        scheduleRecheck(500);
                    }
                }
            });
        }
    }

    /**
     * Posts a retry-mode check to the UI thread, so the outcome updates or closes the existing
     * card instead of creating a new one.
     */
    @Override
    public void recheckPairing() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        });
    }
}
