/*
 * Wakes a device over the network by broadcasting a UDP magic packet built from its MAC address.
 * canPowerOn and sendWakeOnLan both look up the MAC through getMacAddress. sendWakeOnLan passes
 * the MAC to sendMagicPacket, which converts it with parseMacAddress, builds the packet and sends
 * it once, logging any error instead of returning it.
 */
package tv.belsario.d.a.b.e.wol;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Logger;

/*
A WOL packet contains a 6 byte leading header with "0xFFFFFFFFFFFF" (48bits) followed by 16 repetitions
of the target device's MAC address. A MAC address is commonly represented as a 6 pairs of byte numbers
in a hex format separated by a "-" or ":" as "01-23-45-67-89-AB". There are always 8 bits (a byte) in
between each of the dashes on the MAC address
*/

public class WakeOnLan 
{
    private static final String TAG = WakeOnLan.class.getSimpleName();

    public WakeOnLan()
    {

    }
    
    public boolean canPowerOn(DeviceInstance deviceInstance)
    {
        // Both conditions must hold: the device type must be flagged as discoverable on the LAN
        // and a MAC must be known, so any type other than SONYTV_2014 reports false.
        boolean canControl = deviceInstance.deviceType.discoverableOnLan && (getMacAddress(deviceInstance) != null);
        Logger.v(TAG, "canPowerOn for device with type=" + deviceInstance.friendlyName + " =" + canControl);
        return canControl;
    }

    public boolean sendWakeOnLan(DeviceInstance deviceInstance)
    {
        boolean didSendWake = false;
        String mac = getMacAddress(deviceInstance);
        // A MAC stored as the text UNKNOWN, in any letter case, is handled the same as a missing
        // one.
        if (null != mac && !(mac.equalsIgnoreCase("UNKNOWN")))
        {
            Logger.v(TAG, "Sending WOL packet to MAC=" + mac);
            // True only means a send was attempted, since sendMagicPacket catches every exception
            // itself.
            sendMagicPacket(mac);
            didSendWake = true;
        }
        else
        {
            Logger.v(TAG, "Not sending WOL packet because MAC=" + mac);
            didSendWake = false;
        }

        return didSendWake;
    }

    /**
     * Only the SONYTV_2014 type yields a MAC, read from its SONY_SCALAR_WEB_API service entry;
     * every other type gives null.
     */
    private String getMacAddress(DeviceInstance deviceInstance)
    {
        if (deviceInstance.deviceType == DeviceType.SONYTV_2014)
        {
            return deviceInstance.services.get(ServiceType.SONY_SCALAR_WEB_API).macAddress;
        }
        else
        {
            return null;
        }
    }

    private void sendMagicPacket(String mac)
    {
        try
        {
            byte[] macBytes = parseMacAddress(mac);

            // build preamble header
            byte[] bytes = new byte[6 + 16 * macBytes.length];

            for (int i = 0; i < 6; i++)
            {
                bytes[i] = (byte) 0xff;
            }

            // With a 6-byte MAC the array holds 6 + 96 = 102 bytes, and the copies start at
            // offsets 6, 12, ..., 96, which gives the 16 repetitions.
            for (int i = 6; i < bytes.length; i += macBytes.length)
            {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            // The limited broadcast address and UDP port 9 let the packet go out without knowing
            // the device's IP.
            InetAddress address = InetAddress.getByName("255.255.255.255");
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();

            Logger.i(TAG, "Wake-on-LAN packet sent.");
        }
        catch (Exception e)
        {
            Logger.i(TAG, "Failed to send Wake-on-LAN packet:" + e.getMessage());
        }
    }

    private static byte[] parseMacAddress(String macStr) throws IllegalArgumentException
    {
        byte[] bytes = new byte[6];
        // Either ':' or '-' separates the pairs, so "01-23-45-67-89-AB" and "01:23:45:67:89:AB"
        // both split into six parts, and any other part count is rejected.
        String[] hex = macStr.split("(\\:|\\-)");
        if (hex.length != 6)
        {
            throw new IllegalArgumentException("Invalid MAC address.");
        }
        try
        {
            for (int i = 0; i < 6; i++)
            {
                // Each part is read as base 16 and narrowed to a byte, so "AB" gives 171, which is
                // stored as the byte -85 with the same bits.
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }
        return bytes;
    }
}
