/*
 * Converts Thrift structs to and from bytes in the Thrift compact protocol, using one shared
 * serializer and one shared deserializer. Each is guarded by its own lock, so a serialize and a
 * deserialize can run at once, but each instance is used by only one thread at a time. Lists of
 * Description are wrapped in a DescriptionList so the list travels as a single struct.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionList;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TCompactProtocol;

public class SerializeUtil {

    /**
     * Separate locks are needed because SERIALIZER and DESERIALIZER are separate instances that
     * never share state through this class.
     */
    private static final Lock serializeLock = new ReentrantLock();
    private static final Lock deserializeLock = new ReentrantLock();

    private static final TStructSerializer SERIALIZER = new TStructSerializer(new TCompactProtocol.Factory());
    private static final TStructSerializer DESERIALIZER = new TStructSerializer(new TCompactProtocol.Factory());

    public static byte[] serializeServices(List<Description> services) throws TException {
        
        serializeLock.lock();
        try {
            DescriptionList list = new DescriptionList(services);
            final byte[] serviceSerialized = SERIALIZER.serialize(list);
            return serviceSerialized;
            
        } finally {
            serializeLock.unlock();
        }
    }
    
    public static List<Description> deserializeServices(byte[] data) throws TException {
        // Built before taking the lock because it is local to this call; only the shared
        // DESERIALIZER needs guarding.
        DescriptionList serviceList = new DescriptionList();

        deserializeLock.lock();
        try {
            DESERIALIZER.deserialize(serviceList, data);
            
        } finally {
            deserializeLock.unlock();
        }
        
        // Read after unlocking because serviceList belongs to this call alone.
        return serviceList.getServices();
    }
    
    public static byte[] serialize(TSerializable object) throws TException {
        serializeLock.lock();
        try {
            return SERIALIZER.serialize(object);
            
        } finally {
            serializeLock.unlock();
        }
    }
    
    public static void deserialize(TSerializable object, byte[] data) throws TException {
        deserializeLock.lock();
        try {
            DESERIALIZER.deserialize(object, data);
            
        } finally {
            deserializeLock.unlock();
        }
    }
}
