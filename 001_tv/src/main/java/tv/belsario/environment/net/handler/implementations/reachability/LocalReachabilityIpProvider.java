/*
 * Declares a single lookup: getInternalIp returns, as a string, the address of a device on the
 * local network that reachability checks can probe.
 */
package tv.belsario.environment.net.handler.implementations.reachability;


/**
 * Gives the address of a device known to be on the local network (e.g. the TV in use). The network
 * manager checks whether it can reach that address to tell whether it is on the local network when
 * the system reports no Wi-Fi or Ethernet network (for example behind a VPN).
 */
public interface LocalReachabilityIpProvider {

    String getInternalIp();
}
