/*
 * Decorates a device controller so that each video start is reported to metrics. startVideoAt
 * passes the call to the wrapped controller first, and logs the view only after that call returns
 * without throwing.
 */
package metrics;

import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;

/**
 * Device extension that logs a metrics event when a video is started
 */
public class MetricsDeviceExtension extends DeviceClientExtension {

    public MetricsDeviceExtension(ConfigDeviceController deviceConnection) {
        super(deviceConnection);
    }

    @Override
    public void startVideoAt(VideoInfo videoInfo, long startPos) {
        super.startVideoAt(videoInfo, startPos);

        MetricsLogger.logNewTvView(videoInfo);
    }

}
