package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

public class ThriftTypesTest {

    private static Device sample() {
        Device device = new Device("Living room TV", "uuid-1", 3);
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUri("tcp://127.0.0.1:4321");
        device.putToRoutes("inet", route);
        return device;
    }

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

    @Test
    public void unsetFieldsStayUnsetAfterReading() throws Exception {
        Device device = new Device();
        device.setUuid("only-uuid");
        Device read = roundTrip(device, false);
        assertEquals("only-uuid", read.getUuid());
        assertFalse(read.isSetFriendlyName());
        assertFalse(read.isSetRoutes());
        assertTrue(read.isSetUuid());
    }
}
