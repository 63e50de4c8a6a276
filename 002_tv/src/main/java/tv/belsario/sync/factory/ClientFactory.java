/*
 * Builds the DeviceChannel used to sync with a device by choosing a base transport and stacking
 * wrapper channels around it. create sends Chromecast devices to createChromecastClient, which
 * picks a transport from the Chromecast sync type in UiConfigManager; every other device type gets
 * a DefaultSyncChannel. wrapClient nests ConfigExtension, SyncFilterHandler, an optional
 * ImageSelectorExtension, EventRoutingExtension and SyncChannelClient, each built around the
 * previous one. The caller therefore receives the SyncChannelClient. The GOOGLECAST path skips
 * wrapClient and returns a shorter stack with GoogleCastPositionPoller on the outside.
 */
package tv.belsario.sync.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.device.core.client.sync.channel.DeviceChannel;
import tv.belsario.device.core.client.sync.extension.config.ConfigExtension;
import tv.belsario.device.control.platform.receiver.extension.filter.SyncFilterHandler;
import tv.belsario.sync.imageselector.ImageSelectorExtension;
import tv.belsario.session.routing.EventRoutingExtension;
import tv.belsario.sync.state.SyncChannelClient;
import tv.belsario.device.core.client.sync.transport.DefaultSyncChannel;
import tv.belsario.device.core.client.sync.transport.googlecast.GoogleCastChannel;
import tv.belsario.device.core.client.sync.transport.googlecast.GoogleCastCustomChannel;
import tv.belsario.googlecast.convert.GoogleCastPositionPoller;
import tv.belsario.device.core.client.sync.transport.googlecast.HybridSyncChannel;
import tv.belsario.device.client.DeviceType;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.cache.ImageUrlCache;
import tv.belsario.sdkutils.cache.GuidImageUrlCache;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Logger;

public class ClientFactory {

    public static final String SYNC_CLIENT_TAG = "SyncClientFactory";

    /**
     * Timeouts are in milliseconds: 6 * 1000 gives 6000 ms, and 300 * 1000 gives 300000 ms.
     */
    public static final int TIMEOUT_6S = 6 * 1000;
    public static final int TIMEOUT_90S = 90 * 1000;
    public static final int TIMEOUT_120S = 120 * 1000;
    public static final int TIMEOUT_300S = 300 * 1000;

    /**
     * Style name compared with the UI default style in wrapClient to decide whether image URLs are
     * replaced from the cache.
     */
    private static final String INTERSTITIAL_LAYOUT = "full_portrait_image_interstitial";

    /**
     * SOURCE retention keeps this marker out of runtime reflection, so it only serves readers and
     * source-level tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientMarker { }

    /**
     * type.equals is called on the argument, so a null type throws NullPointerException instead of
     * falling through to the default stack.
     */
    public static DeviceChannel create(DeviceInstance device, DeviceType type) {
        if (type.equals(DeviceType.CHROMECAST)) {
            return createChromecastClient(device, type);
        }

        // Default stack
        return wrapClient(new DefaultSyncChannel(), device, type);
    }

    /**
     * The style check reads UiConfigManager once, when the stack is built, so a later style change
     * does not add or remove the image selector on channels already created.
     */
    private static DeviceChannel wrapClient(DeviceChannel client, DeviceInstance device, DeviceType type) {
        DeviceChannel configClient = new ConfigExtension(client, type.timeoutMs);
        DeviceChannel filterClient = new SyncFilterHandler(configClient);

        // Add the ImageSelectorExtension only when INTERSTITIAL_LAYOUT is the chosen style
        if (INTERSTITIAL_LAYOUT.equals(UiConfigManager.getInstance().getDefaultStyleName())) {
            ImageUrlCache imageCache = GuidImageUrlCache.getInstance();
            DeviceChannel belsarioImageClient = new ImageSelectorExtension(filterClient, imageCache);
            filterClient = belsarioImageClient;
        }
        // SyncChannelClient is added last, so the returned object is the one that handles
        // connection state for the caller.
        DeviceChannel belsarioClient = new EventRoutingExtension(filterClient);
        DeviceChannel clientWithState = new SyncChannelClient(belsarioClient);

        return clientWithState;
    }

    /**
     * Any sync type other than the three named constants falls through to DefaultSyncChannel with
     * the full wrap. A null type does too, because equals is called on the constants.
     */
    private static DeviceChannel createChromecastClient(DeviceInstance device, DeviceType type) {
        LayoutsConfig.ChromecastSyncType chromecastSyncType = UiConfigManager
                .getInstance()
                .getChromecastSyncType();

        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(chromecastSyncType)) {
            Logger.v(SYNC_CLIENT_TAG, "Using GC ONLY client for Chromecast");
            // The Google Cast-only stack has no config, filter, image selector or event routing
            // layers. The poller wraps the stateful client rather than the reverse.
            DeviceChannel deviceChannel = new GoogleCastChannel();
            DeviceChannel statefulClient = new SyncChannelClient(deviceChannel);
            DeviceChannel googleCastPositionPoller = new GoogleCastPositionPoller(statefulClient);
            return googleCastPositionPoller;

        } else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(chromecastSyncType)) {
            Logger.v(SYNC_CLIENT_TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            return wrapClient(new GoogleCastCustomChannel(), device, type);

        } else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(chromecastSyncType)) {
            Logger.v(SYNC_CLIENT_TAG, "Using HYBRID client for Chromecast");
            return wrapClient(new HybridSyncChannel(), device, type);

        } else {
            Logger.v(SYNC_CLIENT_TAG, "Using SYNC ONLY for Chromecast");
            return wrapClient(new DefaultSyncChannel(), device, type);
        }
    }


}
