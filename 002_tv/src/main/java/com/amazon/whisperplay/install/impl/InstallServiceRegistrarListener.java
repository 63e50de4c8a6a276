/*
 * Registrar callback that filters discovery events for the install service and passes them to
 * WhisperPlayInstallServiceAdaptor. An event is forwarded only when its service id matches, the
 * device is not the local one, and the reporting explorer is not "tcomm". The id lives in a static
 * field, so each new instance replaces the id used by all instances.
 */
package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

class InstallServiceRegistrarListener extends DefaultCallback implements RegistrarCb.Iface {
    private static final String TAG = "InstallServiceListener";

    // The registry callback interface for the discovery of the Install Service
    // once we receive the registry callback we know we can get a connection
    // with the number of install helper services that are discoverable.
    private static String mInstallServiceId;

    /**
     * Called by WhisperPlayInstallServiceAdaptor with "amzn.wp.install" when the callback server
     * is built.
     */
    InstallServiceRegistrarListener(String serviceId) {
        mInstallServiceId = serviceId;
    }

    @Override
    public TProcessor createProcessor() {
        Log.d(TAG, "RegistrarCb: create install processor");
        // The generated processor wraps this object, so registrar calls on the server reach the
        // methods below.
        return new RegistrarCb.Processor<InstallServiceRegistrarListener>(this);
    }

    @Override
    public void discoveryComplete(String explorerId) throws TException {
        Log.d(TAG, "RegistrarCb: install discovery complete");
    }

    @Override
    public void searchComplete(String explorerId) throws TException {
        Log.d(TAG, "RegistrarCb: search install complete");
    }

    @Override
    public void serviceAdded(Device device, Description description, String explorerId) throws TException {
        // Events about this device itself are ignored, so the local install service is never
        // reported to the client.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        if (description.getSid().equals(mInstallServiceId) && !explorerId.equals("tcomm")) {
            Log.d(TAG, "RegistrarCb: install service added - " + device.getUuid() + " [" + explorerId + "]");
            // Each match creates a new RemoteInstallServiceImpl, whose equality by UUID lets the
            // client match it to earlier ones.
            WhisperPlayInstallServiceAdaptor.deviceAdded(device);
        }
    }

    @Override
    public void serviceRemoved(Device device, Description description, String explorerId)  throws TException {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        // As in serviceAdded, removals seen only through the tcomm explorer are dropped.
        if (description.getSid().equals(mInstallServiceId) && !explorerId.equals("tcomm")) {
            Log.d(TAG, "RegistrarCb: install route removed - " + device.getUuid() + " [" + explorerId + "] remain routes" + device.getRoutes().toString());
            WhisperPlayInstallServiceAdaptor.deviceRemoved(device);
        }
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
