/*
 * Callbacks that AppStateMonitor invokes on every registered listener, once per state change.
 */
package tv.belsario.utils.appstatemonitor;

/**
 * Told by AppStateMonitor when the host app comes to the foreground or goes to the background.
 */
public interface AppStateListener {

    void onForeground();

    void onBackground();
}
