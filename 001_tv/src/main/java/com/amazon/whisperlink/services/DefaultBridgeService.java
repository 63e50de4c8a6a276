/*
 * Service base that reports which device a request targets, taken from the transport WPServer
 * reports as current when that transport is a TBridgeTransport.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TBridgeTransport;

import org.apache.thrift.transport.TTransport;

public abstract class DefaultBridgeService extends DefaultService {
    protected DefaultBridgeService(String serviceUuid) {
        super(serviceUuid);
    }

    protected DefaultBridgeService(Description service) {
        super(service);
    }

    public Device getTargetDevice() {
        TTransport socket = WPServer.getCurrentTransport();
        if (socket instanceof TBridgeTransport) {
            TBridgeTransport tbrs = (TBridgeTransport) socket;
            return tbrs.getTargetDevice();
        }
        // Any other transport type, or none, carries no target device, so callers must handle
        // null.
        return null;
    }
}
