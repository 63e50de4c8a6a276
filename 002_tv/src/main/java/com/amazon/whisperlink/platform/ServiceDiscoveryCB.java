/*
 * Receives discovery callbacks over Thrift and forwards them to the DiscoveryManagerImpl given at
 * construction. Server start becomes onCBStart, while services updates and refresh completions are
 * passed on with their filters.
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

public class ServiceDiscoveryCB extends DefaultCallback implements ServiceDiscoveryCb.Iface {
    private static final String TAG = "ServiceDiscoveryCB";
    private DiscoveryManagerImpl discovery;

    public ServiceDiscoveryCB(DiscoveryManagerImpl discovery) {
        this.discovery = discovery;
    }

    @Override
    public TProcessor createProcessor() {
        // Creates a fresh generated processor on each call, dispatching incoming calls to this
        // object's Iface methods.
        return new ServiceDiscoveryCb.Processor<ServiceDiscoveryCb.Iface>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    /**
     * Exceptions from onCBStart are logged and swallowed, so they do not propagate out of the
     * server-start callback.
     */
    @Override
    public void onServerStart() {
        try {
            discovery.onCBStart();
        } catch (Exception e) {
            Log.error(TAG, "error handling onServerStart", e);
        }
    }

    /**
     * Returns true after forwarding; an exception thrown by the manager propagates instead.
     */
    @Override
    public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> result)
            throws TException {
        Log.debug(TAG, String.format("services update. Filter: %s, Service endpoints: %s", filter,
                result));
        discovery.servicesUpdate(filter, result);
        return true;
    }

    @Override
    public boolean refreshComplete(Map<String, String> filter) throws TException {
        Log.debug(TAG, String.format("refresh complete. Filter: %s", filter));
        discovery.refreshComplete(filter);
        return true;
    }

}
