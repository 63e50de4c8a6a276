/*
 * Receives service discovery callbacks over Thrift and hands them to a DiscoveryManagerImpl.
 * createProcessor wraps this object in a ServiceDiscoveryCb processor. onServerStart tells the
 * manager that the callback server is up. servicesUpdate and refreshComplete log their filter and
 * pass it on to the manager.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Provides the TProcessor and callback implementations for ServiceDiscoveryCb.
 * This class also notifies the discovery manager of the callbacks.
 * 
 */
public class ServiceDiscoveryCB extends DefaultCallback implements ServiceDiscoveryCb.Iface {

	private DiscoveryManagerImpl discovery;

	private static final String TAG = "ServiceDiscoveryCB";

	public ServiceDiscoveryCB(DiscoveryManagerImpl discovery) {
		this.discovery = discovery;
	}

	@Override
	public TProcessor createProcessor() {
		return new ServiceDiscoveryCb.Processor<ServiceDiscoveryCB>(this);
	}

	@Override
	public Object getProcessorImpl() {
		return this;
	}

	@Override
	public void onServerStart() {
		// Any exception from onCBStart is logged and swallowed, so it never escapes the server
		// start hook.
		try {
			discovery.onCBStart();
		} catch (Exception e) {
			Log.error(TAG, "error handling onServerStart", e);
		}
	}

	@Override
	public boolean servicesUpdate(Map<String, String> filter,
			List<ServiceEndpointData> serviceEndpointList) throws TException {
		String msg = String.format(
				"services update. Filter: %s, Service endpoints: %s", filter,
				serviceEndpointList);
		Log.debug(TAG, msg);
		
		// The filter and the endpoint list go to the manager unchanged.
		discovery.servicesUpdate(filter, serviceEndpointList);
		// True is returned once the manager call comes back; an exception from that call
		// propagates instead.
		return true;
	}

	@Override
	public boolean refreshComplete(Map<String, String> filter) throws TException {
		String msg = String.format("refresh complete. Filter: %s", filter);
		Log.debug(TAG, msg);
		discovery.refreshComplete(filter);
		return true;
	}
}
