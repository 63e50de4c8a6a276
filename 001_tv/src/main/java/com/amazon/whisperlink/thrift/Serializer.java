package com.amazon.whisperlink.thrift;

import org.apache.thrift.TException;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Serializer for Thrift objects that come from WhisperLink.
 * WARNING: SHOULD ONLY BE USED FOR WHISPERLINK THRIFT OBJECTS
 */
public class Serializer<T> {
    /**
     * The output buffer is reset at the start of each serialize call, so each call returns only
     * the bytes of the new object.
     */
    private TProtocol mProtocol;
    private final TIOStreamTransport mTransport;
    private final ByteArrayOutputStream mBaos;

    public Serializer() {
        this(new TBinaryProtocol.Factory());
    }

    public Serializer(TProtocolFactory protocolFactory) {
        mBaos = new ByteArrayOutputStream();
        mTransport = new TIOStreamTransport(mBaos);
        mProtocol = protocolFactory.getProtocol(mTransport);
    }

    public byte[] serialize(T base) throws TException {
        // The type comes from the runtime class, so generic type arguments are lost. A List or Map
        // passed directly maps to -1 and nothing is written.
        mBaos.reset();
        MarshalHelper.writeElement(mProtocol, base.getClass(), base);
        byte[] r = mBaos.toByteArray();
        return r;
    }
}
