package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import org.apache.thrift.transport.TTransportException;

/** Server side transport over a Bluetooth socket that a server socket accepted (already connected). */
public class TBtReceiverSocket extends TBtSocket {

    public TBtReceiverSocket(BluetoothSocket socket) throws TTransportException {
        super(socket);
        open();
    }
}
