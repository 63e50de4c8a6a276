package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/** Client transport over an RFCOMM Bluetooth socket, which connects when the transport opens. */
public class TBtSocket extends TIOStreamTransport {
    protected final BluetoothSocket socket;

    public TBtSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public boolean isOpen() {
        return socket.isConnected() && inputStream_ != null;
    }

    @Override
    public void open() throws TTransportException {
        try {
            if (!socket.isConnected()) {
                socket.connect();
            }
            inputStream_ = socket.getInputStream();
            outputStream_ = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
    }

    @Override
    public void close() {
        super.close();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
