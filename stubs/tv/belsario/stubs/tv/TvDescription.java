/*
 * Stand-in for a TV on the local network (test peer, not SDK code): the data one simulated TV
 * reports to SSDP and Samsung MSF discovery. Used by SsdpTvStandIn and MsfTvStandIn.
 */
package tv.belsario.stubs.tv;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TvDescription {
    public String friendlyName = "Test TV";
    public String manufacturer = "Test Manufacturer";
    public String modelName = "Test Model";
    public String modelNumber = "TM-1";
    public String modelDescription = "Test television";
    public String serialNumber = "0000000001";
    /** UPnP unique device name, "uuid:..." */
    public String udn = "uuid:00000000-0000-0000-0000-000000000001";
    /** SSDP search targets this TV answers (e.g. "urn:dial-multiscreen-org:service:dial:1", "roku:ecp") */
    public List<String> searchTargets = new ArrayList<>();
    /** Extra elements put inside the device element of the description, e.g. ProductCap */
    public String extraDeviceXml = "";
    /** LOCATION that SSDP answers name when the TV's own control stand-in serves the description (e.g. DialEcpTvStandIn's /dd.xml); null = the SSDP stand-in's own */
    public String location;
    /** Application-URL header of the description (where DIAL apps are, e.g. DialEcpTvStandIn's /dial/); null = the SSDP stand-in's own /apps/ */
    public String applicationUrl;
    /** Service URI that MSF alive messages name when the TV's own control stand-in serves the MSF API (control.MsfTvStandIn's service URL); null = the MSF stand-in's own */
    public String msfServiceUri;
    /** MSF service type, e.g. "Samsung SmartTV" */
    public String msfType = "Samsung SmartTV";
    public String wifiMac = "00:00:00:00:00:01";
    public String ssid = "test-network";

    public TvDescription searchTarget(String st) {
        searchTargets.add(st);
        return this;
    }

    /**
     * Joins the group on every interface that is up and supports multicast, so a search sent on
     * any of them (the searcher uses its default one) reaches the stand-in.
     */
    static void joinOnAllInterfaces(MulticastSocket socket, String group) throws IOException {
        InetSocketAddress groupAddress = new InetSocketAddress(InetAddress.getByName(group), 0);
        int joined = 0;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            try {
                if (ni.isUp() && ni.supportsMulticast()) {
                    socket.joinGroup(groupAddress, ni);
                    joined++;
                }
            } catch (SocketException e) {
                // this interface can't join; try the others
            }
        }
        if (joined == 0) {
            socket.joinGroup(InetAddress.getByName(group));
        }
    }

    /** The first non-loopback IPv4 address of this machine that is up, else the loopback address. */
    public static InetAddress localAddress() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) continue;
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof java.net.Inet4Address) return a;
            }
        }
        return InetAddress.getLoopbackAddress();
    }
}
