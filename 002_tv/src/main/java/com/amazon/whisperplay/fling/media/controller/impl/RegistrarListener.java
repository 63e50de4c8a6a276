/*
 * Discovery callback that turns registrar events into device additions and removals on
 * WhisperplayControllerAdaptor. Only remote devices offering the service id given at construction
 * are reported. Events from the local device or found through the "tcomm" explorer are dropped,
 * and completion events are only logged.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

class RegistrarListener extends DefaultCallback implements RegistrarCb.Iface {

    private static final String TAG = "RegistrarListener";
    /**
     * Static, so every instance shares the id passed to the most recent constructor; it is null
     * until one is built.
     */
    private static String mServiceId = null;

    RegistrarListener(String serviceId) {
        mServiceId = serviceId;
    }

    public TProcessor createProcessor() {
        Log.d(TAG, "RegistrarCb: create processor");
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    public void discoveryComplete(String explorerId) throws TException {
        Log.d(TAG, "RegistrarCb: discovery complete");
    }

    public void searchComplete(String arg0) throws TException {
        Log.d(TAG, "RegistrarCb: search complete entered");
    }

    public void serviceAdded(Device dev, Description desc, String explorerID)
            throws TException {
        if (WhisperLinkUtil.isLocalDevice(dev))
            return;

        // Matching on the service id keeps other services on the same device from being reported
        // as players.
        if (!desc.getSid().equals(mServiceId) || explorerID.equals("tcomm"))
            return;

        Log.d(TAG, "RegistrarCb: service added - " + dev.getUuid() + " [" + explorerID + "]");
        WhisperplayControllerAdaptor.deviceAdded(dev);
    }

    public void serviceRemoved(Device dev, Description desc, String explorerID)
            throws TException {
        if (WhisperLinkUtil.isLocalDevice(dev))
            return;

        // As with additions, removals found through the "tcomm" explorer are ignored.
        if (!desc.getSid().equals(mServiceId) || explorerID.equals("tcomm"))
            return;

        // The device is reported removed whatever routes it still lists; the log shows the
        // remaining ones.
        Log.d(TAG, "RegistrarCb: route removed - " + dev.getUuid() + " [" + explorerID +
                "] remain routes" + dev.getRoutes().toString());
        WhisperplayControllerAdaptor.deviceRemoved(dev);
    }

    public Object getProcessorImpl() {
        return this;
    }

}
