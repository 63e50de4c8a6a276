/*
 * Holds the process-wide network manager in a static field guarded by the class lock. init creates
 * it from the application. getNetworkManager creates it lazily if NetworkHandlerFactory already
 * has a context, and throws otherwise. getNetworkInfo never creates it and reports a disconnected,
 * empty state until it exists.
 */
package tv.belsario.environment;

import android.app.Application;


import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.utils.Logger;

/**
 * The SDK's view of the phone's environment: its network state, watched from init on.
 */
public final class Environment {

    private static final String TAG = "Environment";

    /**
     * Created once and never replaced, so every callback registered through this class lands on
     * the same manager.
     */
    private static INetworkManager networkManager;

    private Environment() {
    }

    /**
     * Starts watching the network; later calls are ignored.
     */
    public static synchronized void init(Application application) {
        if (networkManager != null) {
            return;
        }
        Logger.i(TAG, "Starting network monitoring");
        networkManager = NetworkHandlerFactory.createNetworkManager(application.getApplicationContext());
    }

    /**
     * Before init, the manager is started from the context given to NetworkHandlerFactory.
     */
    public static synchronized INetworkManager getNetworkManager() {
        if (networkManager == null) {
            if (!NetworkHandlerFactory.hasApplicationContext()) {
                throw new IllegalStateException("Environment.init has not been called");
            }
            // Passing null is enough, because createNetworkManager prefers the context already
            // stored in the factory, which was just checked.
            networkManager = NetworkHandlerFactory.createNetworkManager(null);
        }
        return networkManager;
    }

    public static NetworkInfo getNetworkInfo() {
        INetworkManager manager;
        // Only the field read is locked; the manager's own call runs outside the class lock.
        synchronized (Environment.class) {
            manager = networkManager;
        }
        return manager != null ? manager.getNetworkInfo() : new NetworkInfo(false, "", "", "");
    }

    public static boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    /**
     * May create the manager, or throw IllegalStateException, exactly as getNetworkManager does.
     */
    public static void addNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        getNetworkManager().addNetworkChangeCallback(callback);
    }
}
