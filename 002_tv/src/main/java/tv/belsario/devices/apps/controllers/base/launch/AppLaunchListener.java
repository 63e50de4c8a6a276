/*
 * Callback contract only: nothing here bounds progress or screenAppState, or says how often
 * onLaunchStatus comes before the outcome, so implementations must not assume either.
 */
package tv.belsario.devices.apps.controllers.base.launch;

import tv.belsario.utils.BelsarioError;

/**
 * Told how a launch of the TV app through a device controller ends: the app is up and ready for
 * the sync connection, or the launch failed; onLaunchStatus reports progress on the way (progress
 * step, status text, screen app state).
 */
public interface AppLaunchListener {

    void onLaunchSuccess();

    void onLaunchFailure(BelsarioError error);

    void onLaunchStatus(int progress, String status, int screenAppState);
}
