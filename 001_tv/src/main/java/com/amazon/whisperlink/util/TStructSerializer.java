/*
 * Wraps one protocol factory so that any TSerializable can be turned into a byte array and read
 * back. serialize writes through a stream transport into memory, and deserialize reads the array
 * directly. Bytes round-trip only when both sides use the same kind of factory.
 */
package com.amazon.whisperlink.util;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TMemoryInputTransport;

import java.io.ByteArrayOutputStream;

/**
 * Serializes Thrift structs to bytes and reads them back with one protocol (libthrift's
 * TSerializer and TDeserializer take only its generated TBase types, not the library's plain
 * structs). Not thread-safe: callers lock around it.
 */
public class TStructSerializer {
    private final TProtocolFactory protocolFactory;

    public TStructSerializer(TProtocolFactory protocolFactory) {
        this.protocolFactory = protocolFactory;
    }

    public byte[] serialize(TSerializable struct) throws TException {
        // Each call gets its own buffer and protocol, so output from an earlier call never appears
        // in the next array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        struct.write(protocolFactory.getProtocol(new TIOStreamTransport(out)));
        return out.toByteArray();
    }

    public void deserialize(TSerializable struct, byte[] data) throws TException {
        // Fills the fields of the given struct in place instead of returning a new one.
        struct.read(protocolFactory.getProtocol(new TMemoryInputTransport(data)));
    }
}
