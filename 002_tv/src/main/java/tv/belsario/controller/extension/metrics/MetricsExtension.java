/*
 * Wraps an app controller so that each recorded connection event also logs a new TV view metric,
 * on top of the wrapped behaviour.
 */
package tv.belsario.controller.extension.metrics;

import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.app.extension.BaseDeviceClientExtension;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.core.VideoInfo;

/************************************************************************
 * Metrics decorator for Belsario connection
 * 
 ************************************************************************/
public class MetricsExtension extends BaseDeviceClientExtension {

	//---------------------------------------
	// Constructor
	//---------------------------------------

	public MetricsExtension(BaseAppController baseClient) {
		super(baseClient);
	}

	//---------------------------------------
	// Metrics logic 
	//---------------------------------------
	@Override
	public void recordConnectionEvent(final VideoInfo videoInfo, final long connectionSeq) {
		// The base recording runs first, so the metric is logged only after the wrapped chain has
		// handled the event, and only if that call did not throw.
		super.recordConnectionEvent(videoInfo, connectionSeq);
		MetricsReporter.logNewTvView(videoInfo);
	}
}
