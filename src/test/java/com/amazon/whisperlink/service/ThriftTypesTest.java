/*
 * Round-trips generated Thrift types through in-memory buffers and checks that each comes back as
 * an equal object. Every case writes with one protocol and reads from the same TMemoryBuffer with
 * a fresh protocol of the same kind, so the read consumes exactly the bytes the write left behind.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;

import com.amazon.frank.devicecontrol.rpc.ChannelList;
import com.amazon.frank.devicecontrol.rpc.ChannelMetadata;
import com.amazon.storm.lightning.services.v2.KeyAction;
import com.amazon.storm.lightning.services.v2.LInputType;
import com.amazon.storm.lightning.services.v2.LKeyEvent;
import com.amazon.whisperlink.thrift.MarshalHelper;

import java.util.Arrays;
import java.util.Collections;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

public class ThriftTypesTest {

    /**
     * Builds a new Device on every call, so the test compares the decoded copy against a value
     * that never went through the buffer. Equality also covers the nested routes map.
     */
    private static Device sample() {
        Device device = new Device("Living room TV", "uuid-1", 3);
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUri("tcp://127.0.0.1:4321");
        device.putToRoutes("inet", route);
        return device;
    }

    /**
     * Writer and reader share one TMemoryBuffer, whose 256 is only its starting capacity. The same
     * flag picks both protocols, because bytes written in binary form would be misparsed by a
     * compact reader and the reverse.
     */
    private static Device roundTrip(Device device, boolean compact) throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        TProtocol out = compact ? new TCompactProtocol(buffer) : new TBinaryProtocol(buffer);
        device.write(out);
        Device read = new Device();
        read.read(compact ? new TCompactProtocol(buffer) : new TBinaryProtocol(buffer));
        return read;
    }

    @Test
    public void deviceWithRoutesSurvivesBinaryAndCompactProtocols() throws Exception {
        for (boolean compact : new boolean[] {false, true}) {
            Device read = roundTrip(sample(), compact);
            assertEquals(sample(), read);
            assertEquals("127.0.0.1", read.getRoutes().get("inet").getIpv4());
            assertEquals(3, read.getDeviceType());
        }
    }

    /** The generated types of com.amazon.frank and com.amazon.storm go over the wire. */
    @Test
    public void frankAndStormTypesSurviveTheWire() throws Exception {
        ChannelMetadata news = new ChannelMetadata("7", "NEWS", "1", 7, 1, 80, 21.5);
        news.setExtendedInfo(Collections.singletonMap("hd", "true"));
        ChannelList channels = new ChannelList("v3", Arrays.asList(news, new ChannelMetadata("9", "KIDS", "1", 9, 2, 60, 12.0)));
        LKeyEvent key = new LKeyEvent(LInputType.EV_KEY, 23).setKeyAction(KeyAction.ACTION_DOWN_UP);
        // Both values go into one buffer back to back and are read in the same order. Reading the
        // key event first would parse the channel list's bytes as a key event.
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        // frank's annotated types go through the reflective marshaller, storm's are TBase
        MarshalHelper.writeElement(new TCompactProtocol(buffer), ChannelList.class, channels);
        key.write(new TCompactProtocol(buffer));
        assertEquals(channels, MarshalHelper.readElement(new TCompactProtocol(buffer), TType.STRUCT, ChannelList.class));
        LKeyEvent read = new LKeyEvent();
        read.read(new TCompactProtocol(buffer));
        assertEquals(key, read);
    }
}
