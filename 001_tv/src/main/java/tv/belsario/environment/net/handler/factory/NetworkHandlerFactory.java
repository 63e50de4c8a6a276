/*
 * Keeps a static application context and IP provider that are read when a manager is built. Each
 * createNetworkManager call builds and starts a fresh ConnectivityNetworkHandler, so callers keep
 * the result instead of calling again.
 */
package tv.belsario.environment.net.handler.factory;

import android.content.Context;

import tv.belsario.environment.net.handler.implementations.connectivity.ConnectivityNetworkHandler;
import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * Builds the network manager of the Environment from the application context and the provider of
 * a local device address, both set before Environment.init.
 */
public final class NetworkHandlerFactory {

    private static Context applicationContext;
    /**
     * May stay null; the handler then never runs its reachability check while only a VPN is up.
     */
    private static LocalReachabilityIpProvider ipProvider;

    private NetworkHandlerFactory() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static boolean hasApplicationContext() {
        return applicationContext != null;
    }

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        ipProvider = provider;
    }

    /**
     * @return a started network manager for the given context (the one set before, if any)
     */
    public static INetworkManager createNetworkManager(Context context) {
        // The stored context wins over the argument; one of the two must be non-null, because the
        // handler asks the context for its application context.
        Context ctx = applicationContext != null ? applicationContext : context;
        ConnectivityNetworkHandler handler = new ConnectivityNetworkHandler(ctx, ipProvider);
        // Started before it is returned, so the first state has already been read when the caller
        // gets the manager.
        handler.start();
        return handler;
    }
}
