/*
 * Callback told whether waiting for the config fetch ended in success.
 */
package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

public interface ConfigFetchWaitListener {

    void onConfigWaitFinished(boolean isSuccess);
}
