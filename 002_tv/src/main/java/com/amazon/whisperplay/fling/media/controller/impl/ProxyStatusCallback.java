/*
 * Thrift callback service that receives status changes from remote players. It hands each change,
 * tagged with the sending device's uuid and the playback position, to
 * WhisperplayControllerAdaptor.statusChange.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.services.DefaultCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class ProxyStatusCallback extends DefaultCallback implements SimplePlayerStatusCb.Iface {

    public Object getProcessorImpl() {
        return this;
    }

    /**
     * The processor dispatches incoming SimplePlayerStatusCb calls to this object's
     * onStatusChanged.
     */
    public TProcessor createProcessor() {
        return new SimplePlayerStatusCb.Processor<SimplePlayerStatusCb.Iface>(this);
    }

    public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position)
            throws TException {
        WhisperplayControllerAdaptor.statusChange(deviceUuid, status, position);
    }
}
