/*
 * Sends one Description from the UDP transport factory's writer to its reader on loopback and
 * checks that the decoded struct equals the one sent.
 */
package com.amazon.whisperlink.transport.udp;

import static org.junit.Assert.*;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportOptions;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

/** The UDP channel carries a Thrift struct from its writer to its reader over loopback. */
public class TUdpTransportTest {

    @Test
    public void structSentByWriterIsReadByReader() throws Exception {
        TUDPTransportFactory udp = new TUDPTransportFactory();
        // A null options argument gives the listening side. The reader must be open before its
        // port is read into the route.
        TUdpReader reader = (TUdpReader) udp.getTransport(null);
        reader.open();
        try {
            Route route = new Route();
            route.setIpv4("127.0.0.1");
            route.setUnsecurePort(reader.getPort());
            TTransport writer = udp.getTransport(new TransportOptions.Builder().connInfo(route).build());
            writer.open();
            Description sent = new Description("amzn.thin.pl", "Player", 0, 0, 0, (short) 1);
            sent.write(new TBinaryProtocol(writer));
            // flush pushes the written struct out before the writer is closed.
            writer.flush();
            writer.close();

            long end = System.currentTimeMillis() + 5000;
            // The datagram arrives asynchronously, so the test polls every 10 ms for up to five
            // seconds before reading.
            while (reader.getAvailableBytes() == 0) {
                assertTrue("no datagram", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            Description got = new Description();
            got.read(new TBinaryProtocol(reader));
            assertEquals(sent, got);
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            reader.close();
        }
    }
}
