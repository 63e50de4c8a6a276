package tv.belsario.model.controllers.services.common.pollappinstall;

import tv.belsario.utils.ICommandCallback;

/**
 * Developer's class needs to provide a source of on demand app install status, so
 * it can be called repeatedly
 */
public interface AppInstallStatusSource {

    /**
     * Called once per poll tick, so it may run many times for one install; each call should report
     * through the given callback exactly once.
     */
    public void checkInstalled(ICommandCallback<Boolean> callback);
    /**
     * Used only for debug log lines while polling.
     */
    public String getAppId();
}
