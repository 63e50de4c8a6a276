package app.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.model.controllers.services.sync.extensions.connection.ConnectionSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.filter.SyncFilterExtension;
import tv.belsario.model.controllers.services.sync.extensions.imageselector.SyncImageSelectorExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.StatefulSyncExtension;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastDefaultSyncClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastCustomChannelClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastPositionPollerExtension;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastHybridSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.cache.GuidImageUrlCache;
import tv.belsario.utils.Logger;

import configsource.UiConfigSource;
import events.EventRoutingExtension;

/**
 * This factory returns an appropriate SyncClient based on the device type
 */
public class SyncClientFactory {

    public static final String TAG = "SyncClientFactory";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientKind {
    }

    /**
     * Timeout values in milliseconds: 6 s, 90 s, 120 s and 300 s.
     */
    public static final int TIMEOUT_SHORT_MS = 6000;
    public static final int TIMEOUT_MEDIUM_MS = 90000;
    public static final int TIMEOUT_LONG_MS = 120000;
    public static final int TIMEOUT_MAX_MS = 300000;
    /**
     * Image selection is added only when the configured default card name equals this value.
     */
    private static final String IMAGE_INTERSTITIAL_FLAG = "full_portrait_image_interstitial";

    /**
     * Create an appropriate sync client.
     * <p>
     * Order of wrapping (outermost first): Stateful -> EventRouting -> ImageSelector (optional) -> Filter -> Connection -> base client
     *
     * @param device the device info
     * @param type   the device controller type
     * @return an appropriate sync client based on the type
     */
    public static BaseSyncClient createSyncClient(Device2 device, DeviceControllerType type) {
        // If chromecast
        if (type.equals(DeviceControllerType.CHROMECAST)) {
            return createChromecastClient(device, type);
        }
        // Else, wrap as normal
        return wrapClient(new DefaultSyncClient(), device, type);
    }

    /**
     * Wrap the given client in the chain of extensions
     *
     * @param client the base client to wrap
     * @param device the device info
     * @param type   the controller type
     * @return the wrapped client
     */
    private static BaseSyncClient wrapClient(BaseSyncClient client, Device2 device, DeviceControllerType type) {
        // Innermost layer; the connection timeout comes from the controller type.
        ConnectionSyncClient connectionClient = new ConnectionSyncClient(client, type.connectionTimeout);
        SyncClientExtension wrapped = new SyncFilterExtension(connectionClient);

        // The ImageSelector sits between Filter and EventRouting, so it sees messages already
        // filtered.
        if (IMAGE_INTERSTITIAL_FLAG.equals(UiConfigSource.getInstance().getDefaultCardName())) {
            GuidImageUrlCache imageUrlCache = GuidImageUrlCache.getInstance();
            wrapped = new SyncImageSelectorExtension(wrapped, imageUrlCache);
        }

        //Add EventRoutingExtension to handle internal events for device Views
        EventRoutingExtension routingClient = new EventRoutingExtension(wrapped);

        // Stateful is always outermost so it sees every message after all other layers.
        return new StatefulSyncExtension(routingClient);
    }

    private static BaseSyncClient createChromecastClient(Device2 device, DeviceControllerType type) {
        // Feature flag for Custom Google Cast Channel
        LayoutsConfig.ChromecastSyncType syncType = UiConfigSource.getInstance().getChromecastSyncType();
        // The plain Google Cast path skips wrapClient, so it has no connection, filter, image or
        // event routing layers, and Stateful sits inside GoogleCastPositionPollerExtension.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(syncType)) {
            Logger.v(TAG, "Using GC ONLY client for Chromecast");
            GoogleCastDefaultSyncClient googleCastClient = new GoogleCastDefaultSyncClient();
            StatefulSyncExtension client = new StatefulSyncExtension(googleCastClient);
            return new GoogleCastPositionPollerExtension(client);
        } else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(syncType)) {
            Logger.v(TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            BaseSyncClient googleCastClient = new GoogleCastCustomChannelClient();
            return wrapClient(googleCastClient, device, type);
        } else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(syncType)) {
            Logger.v(TAG, "Using HYBRID client for Chromecast");
            BaseSyncClient client = new GoogleCastHybridSyncClient();
            return wrapClient(client, device, type);
        } else {
            Logger.v(TAG, "Using SYNC ONLY for Chromecast");
            BaseSyncClient client = new DefaultSyncClient();
            return wrapClient(client, device, type);
        }
    }
}
