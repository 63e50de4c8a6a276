/*
 * Registrar callback that relays service added and removed events and search completion to its
 * DefaultDeviceDataSource. It is its own Thrift processor implementation.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/** The registrar callback of a DefaultDeviceDataSource: passes service changes on to it. */
class RegistrarCB extends DefaultCallback implements RegistrarCb.Iface {
    private final DefaultDeviceDataSource dataSource;

    RegistrarCB(DefaultDeviceDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming registrar callback calls onto this object.
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public void serviceAdded(Device device, Description description, String explorerId) throws TException {
        dataSource.serviceAdded(device, description, explorerId);
    }

    @Override
    public void serviceRemoved(Device device, Description description, String explorerId) throws TException {
        dataSource.serviceRemoved(device, description, explorerId);
    }

    @Override
    public void searchComplete(String explorerId) throws TException {
        // The explorer id is dropped, so the data source hears that a search completed without
        // knowing which explorer finished.
        dataSource.searchComplete();
    }

    /**
     * Discovery completion is ignored; only search completion reaches the data source.
     */
    @Override
    public void discoveryComplete(String explorerId) throws TException {
    }
}
